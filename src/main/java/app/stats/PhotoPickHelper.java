/*
 * Static forwarder that hands camera and album photo picks, and pick-launcher registration per
 * activity, to a PhotoPickProvider fetched lazily from ServiceContainer; when no provider is
 * registered each call does nothing.
 */
package app.stats;

import android.app.Activity;

import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import app.service.ServiceContainer;

public class PhotoPickHelper {

    private static PhotoPickProvider provider;

    public static void pickFromCamera(Activity activity, PhotoPickCallBack callBack) {
        // Both pick methods pass true as the provider's second argument; the picked result reaches
        // the caller only through callBack.
        if (getProvider()!=null) getProvider().pickPicFromCamera(activity,true, callBack);
    }

    public static void pickFromAlbum(Activity activity, PhotoPickCallBack callBack) {
        if (getProvider()!=null) getProvider().pickPicFromAlbum(activity,true, callBack);
    }


    public static void registerLauncher(Activity activity){
        if (getProvider()!=null) getProvider().registerPickLauncher(activity);
    }
    public static void unregisterLauncher(Activity activity){
        if (getProvider()!=null) getProvider().unregisterPickLauncher(activity);
    }

    private static PhotoPickProvider getProvider() {
        if (provider == null)
            provider = ServiceContainer.getInstance().getService(PhotoPickProvider.class);
        return provider;
    }

}
