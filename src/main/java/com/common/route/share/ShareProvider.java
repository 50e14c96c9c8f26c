/*
 * Declares an init call and two shareApp overloads; the longer one takes an extra trailing int.
 */
package com.common.route.share;

public interface ShareProvider {
    void init();

    void shareApp(int type, String title, String crcId, String channelCls, String[] channelArr, int i1);

    void shareApp(int type, String title, String sponsorCrcId, String sponsorChannelId, String[] arr);
}
