/*
 * Robolectric tests of ChannelUtil, which reads channel names from the manifest's channel
 * meta-data, picks one, and serves the channel, its number and id, the channel group and the
 * region. A meta value is one name, names split by |, or name:weight pairs. Each test clears the
 * singleton, the recorded analytics events and the saved preferences. It then writes the meta-data
 * before getInstance and init, so the choice is made afresh.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import analytics.AnalyticsCollector;
import app.core.helper.PayConstantReader;
import com.common.common.utils.SharedPreferencesUtil;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import support.Reset;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshChannelUtil() {
        Reset.field(ChannelUtil.class, "mInstance");
        AnalyticsCollector.events.clear();
        // forget the channel the app's start chose, as on a fresh install
        app.getSharedPreferences("COM_SDK_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private ChannelUtil withChannels(String meta) {
        // The meta-data is changed in the shadow package info before init, so init reads the value
        // this test sets.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", meta);
        ChannelUtil util = ChannelUtil.getInstance();
        util.init(app);
        return util;
    }

    @Test
    public void singleChannelFromTheManifest() {
        ChannelUtil util = withChannels("google");
        // The test only requires the google prefix. A single store channel has no number (-1), and
        // a second instance returns the same channel.
        assertTrue(util.chooseChannel().startsWith("google"));
        assertTrue(util.isStoreChannel());
        assertEquals(-1, util.getChannelNumber());
        assertEquals(util.chooseChannel(), ChannelUtil.getInstance().chooseChannel());
    }

    @Test
    public void severalChannelsWithoutWeightsPickOne() {
        ChannelUtil util = withChannels("oppo|vivo|honor");
        String channel = util.chooseChannel();
        int index = util.getChannelNumber();
        // Without weights any of the three may win, so the test only checks that the reported
        // index points at the chosen name.
        assertEquals(Arrays.asList("oppo", "vivo", "honor").get(index), channel);
    }

    @Test
    public void weightsDecideTheChannelAndItsId() {
        ChannelUtil util = withChannels("oppo:0|vivo:5");
        // A zero weight never wins, so with oppo:0|vivo:5 only vivo can be chosen and its
        // position, 1, becomes the channel id.
        assertEquals("vivo", util.chooseChannel());
        assertEquals("1", util.getChannelId());
        Reset.field(ChannelUtil.class, "mInstance");
        // A new instance built without init still returns id 1.
        assertEquals("1", ChannelUtil.getInstance().getChannelId());
    }

    @Test
    public void channelIdStoredAsTextIsRead() {
        ChannelUtil util = withChannels("google");
        SharedPreferencesUtil.getInstance().setString(app, "UMENG_CHANNEL_ID", "2");
        // getChannelNumber parses the stored id text: 2 gives 2, and text that is not a number
        // falls back to -1.
        assertEquals(2, util.getChannelNumber());
        SharedPreferencesUtil.getInstance().setString(app, "UMENG_CHANNEL_ID", "two");
        assertEquals(-1, util.getChannelNumber());
    }

    @Test
    public void allZeroWeightsAreReportedAsAnError() {
        ChannelUtil util = withChannels("oppo:0|vivo:0");
        // When every weight is zero nothing can be picked: chooseChannel returns an empty string
        // and the first recorded event is app_error.
        assertEquals("", util.chooseChannel());
        assertEquals("app_error", AnalyticsCollector.events.get(0).name);
    }

    @Test
    public void groupIsCached() {
        ChannelUtil util = withChannels("google");
        // The group for google is overseas. A later CHANNEL_GROUP value of other is not seen by a
        // new instance, so the first group is kept.
        assertEquals("overseas", util.getCachedChannelGroup());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL_GROUP", "other");
        Reset.field(ChannelUtil.class, "mInstance");
        assertEquals("overseas", ChannelUtil.getInstance().getCachedChannelGroup());
    }

    /**
     * Supplies PublishLocal, country:region pairs split by commas, which PayConstantReader reads
     * while constantClass points here.
     */
    public static class PublishedRegions {
        public static String PublishLocal = "DE:de,US:us";
    }

    @Test
    public void regionComesFromTheDevicesCountry() {
        // Reset in finally, so other tests see no constant class.
        PayConstantReader.constantClass = PublishedRegions.class;
        try {
            // The device country of the default test locale, US, maps to us.
            assertEquals("us", withChannels("google").getRegionChannel());
        } finally {
            PayConstantReader.constantClass = null;
        }
    }

    @Test
    public void regionIsCached() {
        // The first region read is kept: after APPLocal changes from br to us and the singleton is
        // rebuilt, the region is still br.
        SharedPreferencesUtil.getInstance().setString(app, "APPLocal", "br");
        assertEquals("br", withChannels("google").getCachedLocal());
        SharedPreferencesUtil.getInstance().setString(app, "APPLocal", "us");
        Reset.field(ChannelUtil.class, "mInstance");
        assertEquals("br", withChannels("google").getCachedLocal());
    }
}
