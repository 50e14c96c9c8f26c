/*
 * Routes share requests to one ShareHelper, which is created on first use. The six-argument form
 * drops its last int and forwards the rest to the five-argument form.
 */
package app.provider;

import com.common.route.share.ShareProvider;
import com.common.share.ShareHelper;

public class ShareAppProvider implements ShareProvider {


    private ShareHelper shareHelper;

    @Override
    public void init() {

    }

    @Override
    public void shareApp(int type, String title, String crcId, String channelCls, String[] channelArr, int i1) {
        shareApp(type, title, crcId, channelCls, channelArr);
    }

    @Override
    public void shareApp(int type, String title, String sponsorCrcId, String sponsorChannelId, String[] arr) {
        // The helper is created lazily and reused by every later share on this provider.
        if (shareHelper == null) {
            shareHelper = new ShareHelper();
        }
        shareHelper.share(type, title, sponsorCrcId, sponsorChannelId, arr);
    }
}
