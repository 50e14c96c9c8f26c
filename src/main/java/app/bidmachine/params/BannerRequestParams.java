/*
 * Static helper that returns the AdRequestParameters held by a unified banner request params
 * object by calling its own getter.
 */
package app.bidmachine.params;

import androidx.annotation.NonNull;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedBannerAdRequestParams;

public final class BannerRequestParams {

    @NonNull
    public static AdRequestParameters getBannerAdRequestParameters(UnifiedBannerAdRequestParams banner) {
        return banner.getAdRequestParameters();
    }
}
