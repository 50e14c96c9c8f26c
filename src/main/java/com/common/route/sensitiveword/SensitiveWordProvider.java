/*
 * Declares an init call and a text check whose answer arrives through a String ResultCallback.
 */
package com.common.route.sensitiveword;

import app.channel.ResultCallback;

public interface SensitiveWordProvider {
    void init();

    void checkThirdSensitiveInfo(int type, String checkInfo, String scene, ResultCallback<String> callback);
}
