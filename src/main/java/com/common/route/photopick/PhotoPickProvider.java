package com.common.route.photopick;

import android.app.Activity;

/**
 * The photo-pick module; the hosting app registers it in the ServiceContainer.
 */
public interface PhotoPickProvider {
    void pickPicFromCamera(Activity activity, boolean crop, PhotoPickCallBack callBack);

    void pickPicFromAlbum(Activity activity, boolean crop, PhotoPickCallBack callBack);

    void registerPickLauncher(Activity activity);

    void unregisterPickLauncher(Activity activity);
}
