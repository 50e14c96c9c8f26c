/*
 * Single callback that receives a numeric code, a status and a message together.
 */
package com.common.route.privacy;

public interface NewGDPRDelegate {
    void onComplete(int code, int status, String msg);
}
