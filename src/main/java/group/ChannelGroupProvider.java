/*
 * Singleton that hands back the channel group ChannelUtil has cached.
 */
package group;

import app.channel.ChannelUtil;

public class ChannelGroupProvider {
    private static final ChannelGroupProvider instance = new ChannelGroupProvider();

    public static ChannelGroupProvider getInstance() {
        return instance;
    }

    public String getChannelGroup() {
        return ChannelUtil.getInstance().getCachedChannelGroup();
    }
}
