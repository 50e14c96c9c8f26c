/*
 * Static helper that returns the AdRequestParameters held by a unified fullscreen request params
 * object by calling its own getter.
 */
package app.bidmachine.params;

import androidx.annotation.NonNull;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedFullscreenAdRequestParams;

public final class FullscreenRequestParams {

    @NonNull
    public static AdRequestParameters getFullscreenAdRequestParameters(UnifiedFullscreenAdRequestParams interstitialAd) {
        return interstitialAd.getAdRequestParameters();
    }
}
