/*
 * Robolectric tests of the launch records: launch days, day and version counts from
 * LaunchDayTracker, the first launch from InstallInfo, and the install version. Older values are
 * written into the Cocos2dxPrefsFile preferences, so a test can act like an upgrade from data
 * already stored there. Each test first drops the tracker singleton and InstallInfo's cached
 * first-launch fields.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.common.common.OnlineConfigHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import support.Reset;

@RunWith(RobolectricTestRunner.class)
public class LaunchRecordsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshRecords() {
        Reset.field(LaunchDayTracker.class, "instance");
        Reset.field(InstallInfo.class, "firstLaunch");
        Reset.field(InstallInfo.class, "firstLaunchTime");
    }

    private void legacy(String key, Object value) {
        // Writes an int or a String under key into the older preferences file and commits at once,
        // so the next read sees it.
        android.content.SharedPreferences.Editor e = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) e.putInt(key, (Integer) value); else e.putString(key, (String) value);
        e.commit();
    }

    @Test
    public void launchDaysCountFromTheFirstPlay() {
        // With no first-play time the launch day is 1. A first play 3 days and 60 seconds ago
        // (259,260 s) counts three full days plus the current one, giving 4.
        assertEquals(1, OnlineConfigHelper.getLauncherDays(app));
        legacy("user_firstPlayTime", (int) (System.currentTimeMillis() / 1000L) - 3 * 24 * 3600 - 60);
        assertEquals(4, OnlineConfigHelper.getLauncherDays(app));
    }

    @Test
    public void dayAndVersionCountsRise() {
        LaunchDayTracker tracker = LaunchDayTracker.getInstance();
        assertEquals(1, tracker.getDayCount(1));
        // The version count rises only for a new version: 1 gives 1, 2 gives 2, and 2 again stays
        // 2.
        assertEquals(1, tracker.updateVersionCount(1));
        assertEquals(2, tracker.updateVersionCount(2));
        assertEquals(2, tracker.updateVersionCount(2));
    }

    @Test
    public void versionCountsNeedTheFirstVersion() {
        // On a fresh tracker a first call with version 5 returns 0, unlike the call with 1 in the
        // test above.
        assertEquals(0, LaunchDayTracker.getInstance().updateVersionCount(5));
    }

    @Test
    public void firstLaunchIsOnlyTheFirst() {
        assertTrue(InstallInfo.getInstance().isFirstLaunch(app));
        assertTrue(InstallInfo.getInstance().getFirstLaunchTime(app) > 0);
        Reset.field(InstallInfo.class, "firstLaunch");
        // Only the cached field is cleared, so the second read sees the first launch stored by the
        // first read and answers false.
        assertFalse(InstallInfo.getInstance().isFirstLaunch(app));
    }

    @Test
    public void installIdIsTheInstalledVersion() {
        // With no older data the install version is the app signature and counts as the current
        // install.
        String signature = DeviceInfo.getInstance().getAppSignature(app);
        assertEquals(signature, OnlineConfigHelper.getInstallVersion(app));
        assertTrue(OnlineConfigHelper.isInstallVersion(app));
        // Once an older first-play time and install version exist, that version is returned and no
        // longer counts as the current install.
        legacy("user_firstPlayTime", 1000);
        legacy("user_installVersion", "old-version");
        assertEquals("old-version", OnlineConfigHelper.getInstallVersion(app));
        assertFalse(OnlineConfigHelper.isInstallVersion(app));
    }
}
