/*
 * Receives an integer request status and a message through onComplete.
 */
package com.common.route.privacy;

public interface GDPRDelegate {
    void onComplete(int requestStatus, String msg);
}
