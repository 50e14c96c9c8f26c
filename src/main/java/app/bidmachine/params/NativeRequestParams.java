/*
 * Static helper that returns the AdRequestParameters held by a unified native request params
 * object by calling its own getter.
 */
package app.bidmachine.params;

import androidx.annotation.NonNull;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedNativeAdRequestParams;

public final class NativeRequestParams {

    @NonNull
    public static AdRequestParameters getNativeAdRequestParameters(UnifiedNativeAdRequestParams nativeParams) {
        return nativeParams.getAdRequestParameters();
    }
}
