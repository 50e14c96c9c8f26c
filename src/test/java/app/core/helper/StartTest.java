/*
 * Robolectric tests of the app start and AppHelper. They cover what UserApp's start sets up,
 * saving and restoring app info through ParamStore, reading the open message from an intent,
 * startup tasks, debug levels, duration timers, classifying how the app was opened, and the
 * process name. Tests share the singletons that the start built, so some of them reset flags or
 * stores themselves before checking.
 */
package app.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import analytics.AnalyticsCollector;
import app.channel.DurationTracker;
import app.channel.OpenSourceParser;
import app.channel.ParamStore;
import app.channel.ProcessUtils;
import app.gdpr.GdprProviderImpl;
import app.provider.SensitiveWordChecker;
import app.provider.ShareAppProvider;
import app.service.ServiceContainer;
import com.common.common.UserApp;
import com.common.route.privacy.GDPRProvider;
import com.common.route.sensitiveword.SensitiveWordProvider;
import com.common.route.share.ShareProvider;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void userAppStartsTheSdk() {
        // The test application is UserApp, whose start must already have set the application, the
        // game app type, started analytics and registered the three providers.
        assertTrue(RuntimeEnvironment.getApplication() instanceof UserApp);
        assertSame(RuntimeEnvironment.getApplication(), AppHelper.getApplication());
        assertEquals("C_GAME_APP", UserApp.getAppType());
        assertTrue(AnalyticsCollector.started);
        assertTrue(ServiceContainer.getInstance().getService(GDPRProvider.class) instanceof GdprProviderImpl);
        assertTrue(ServiceContainer.getInstance().getService(SensitiveWordProvider.class) instanceof SensitiveWordChecker);
        assertTrue(ServiceContainer.getInstance().getService(ShareProvider.class) instanceof ShareAppProvider);
        // Setting up an activity makes it the top activity and marks the app as in the foreground.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, AppHelper.getTopActivity());
        assertTrue(AppHelper.isActivityForeground());
    }

    @Test
    public void appInfoIsSavedRestoredAndCleared() {
        AppHelper helper = AppHelper.getInstance();
        ParamStore.getInstance().putParam("level", "7");
        helper.saveAppInfo();
        ParamStore.getInstance().clearParams();
        // The restored flag is cleared before each restore, so restoreAppInfo reads the saved info
        // again.
        helper.restored = false;
        helper.restoreAppInfo();
        assertEquals("7", ParamStore.getInstance().getStringParam("level"));

        helper.clearAppInfo();
        ParamStore.getInstance().clearParams();
        helper.restored = false;
        helper.restoreAppInfo();
        // After clearAppInfo nothing is saved, so restoring leaves level unset.
        assertEquals(null, ParamStore.getInstance().getParam("level"));
    }

    @Test
    public void openIntentGivesTheOpenMessage() {
        AppHelper.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("comopen://open?msg=hello&x=1")));
        assertEquals("hello", AppHelper.getCurrentUserId());
        // Without a link the OpenAppInfo extra is used, and an intent with neither gives an empty
        // id.
        AppHelper.handleIntent(new Intent().putExtra("OpenAppInfo", "from-extra"));
        assertEquals("from-extra", AppHelper.getCurrentUserId());
        AppHelper.handleIntent(new Intent());
        assertEquals("", AppHelper.getCurrentUserId());
    }

    @Test
    public void startupTasksAreDoneWhenEachIsMarked() {
        AppHelper helper = AppHelper.getInstance();
        helper.registerStartupTask("login", true);
        helper.registerStartupTask("assets", false);
        // Tasks are done only when every registered task has been marked.
        assertFalse(helper.areStartupTasksDone());
        helper.markTaskDone("login", true);
        assertFalse(helper.areStartupTasksDone());
        helper.markTaskDone("assets", false);
        assertTrue(helper.areStartupTasksDone());
        // a task that is not run every start stays done at the next start
        helper.registerStartupTask("assets", false);
        assertTrue(helper.areStartupTasksDone());
    }

    @Test
    public void debugLevelResolves() {
        // Expected levels: 1 stays 1; 3 follows the log switch, giving 0 when logging is off and 1
        // when it is on; 2 gives 0 even with logging on.
        AppHelper.setDebugLevel(1);
        assertEquals(1, AppHelper.resolveDebugLevel(1));
        AppHelper.setLogEnabled(false);
        assertEquals(0, AppHelper.resolveDebugLevel(3));
        AppHelper.setLogEnabled(true);
        assertEquals(1, AppHelper.resolveDebugLevel(3));
        assertEquals(0, AppHelper.resolveDebugLevel(2));
        // Ends with logging off again for later tests.
        AppHelper.setLogEnabled(false);
    }

    @Test
    public void durationTimerReportsItsDuration() {
        AnalyticsCollector.events.clear();
        DurationTracker timers = DurationTracker.getInstance();
        // The start time is set 500 ms back, so the reported duration must be at least 500.
        timers.setTimestamp("load", System.currentTimeMillis() - 500);
        timers.stopTimer("load");
        AnalyticsCollector.Event event = AnalyticsCollector.events.get(0);
        assertEquals("load", event.params.get("name"));
        assertTrue((Long) event.params.get("_duration_ms") >= 500);
        // Stopping a timer that was already stopped sends nothing, so one event remains.
        timers.stopTimer("load");
        assertEquals(1, AnalyticsCollector.events.size());
    }

    @Test
    public void openSourceIsClassified() {
        // Expected classes: the LOCAL_PUSH extra gives local_push as open_uri; a message-id extra
        // gives push; the widget_open scheme gives widget_open; an https link gives deep_link with
        // the full link as open_uri; any other scheme gives other_protocal, spelled as the code
        // expects; and an intent with none of these gives a null map.
        Map<String, String> push = OpenSourceParser.classifyOpenSource(new Intent().putExtra("CM_TYPE", "LOCAL_PUSH"));
        assertEquals("local_push", push.get("open_uri"));
        assertEquals("push", OpenSourceParser.classifyOpenSource(new Intent().putExtra("google.message_id", "1")).get("open_source"));
        assertEquals("widget_open", OpenSourceParser.classifyOpenSource(new Intent(Intent.ACTION_VIEW, Uri.parse("widget_open://w"))).get("open_source"));
        Map<String, String> link = OpenSourceParser.classifyOpenSource(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/p")));
        assertEquals("deep_link", link.get("open_source"));
        assertEquals("https://game.example/p", link.get("open_uri"));
        assertEquals("other_protocal", OpenSourceParser.classifyOpenSource(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://x"))).get("open_source"));
        assertEquals(null, OpenSourceParser.classifyOpenSource(new Intent()));
    }

    @Test
    public void processNameIsThePackageInTheMainProcess() {
        // In the test runner the app runs in its main process, named after the package.
        String name = ProcessUtils.getProcessName(AppHelper.getApplication());
        assertNotNull(name);
        assertEquals(AppHelper.getApplication().getPackageName(), name);
        assertTrue(ProcessUtils.isMainProcess(AppHelper.getApplication()));
    }
}
