/*
 * Runs the start once with class-level setup: a single server gets a greeting parameter and a
 * levels file before the test and is stopped after it. The test builds a Robolectric Activity,
 * passes it to onAppStarted, waits for the first game callback, then prints the app's state, the
 * implementation behind three service routes, the requests seen, two parameters, each game
 * callback and each statistics event.
 */
package host;

import android.app.Activity;
import android.app.Application;

import analytics.AnalyticsCollector;
import app.channel.ChannelUtil;
import app.channel.LaunchDayTracker;
import app.core.helper.AppHelper;
import app.service.ServiceContainer;
import com.common.common.OnlineConfigHelper;
import com.common.common.UserApp;
import com.common.route.privacy.GDPRProvider;
import com.common.route.sensitiveword.SensitiveWordProvider;
import com.common.route.share.ShareProvider;
import engine.GameEngine;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StandInServer;
import support.Host;

/**
 * The start command: the host's part. The stand-in servers come up where the manifest's settings
 * point, the manifest creates UserApp, a plain Activity opens, and what the start did is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static StandInServer server;

    @BeforeClass
    public static void serversUp() throws Exception {
        // No Host.setting redirects the app here, unlike the other tests, so the server has to
        // listen on the fixed port the app's settings name.
        server = StandInServer.start(8080);
        server.configParams.put("greeting", "hello from the online config");
        server.ossFiles.put("levels", "level1,level2,level3");
    }

    @AfterClass
    public static void serversDown() {
        server.stop();
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.getInstance().onAppStarted(activity);
        // The printout is only meaningful once the game engine has received a callback, so the
        // test waits for it first.
        Host.await(() -> !GameEngine.received.isEmpty());

        System.out.println("== Back end start ==");
        System.out.println("application:        " + app.getClass().getName() + " (UserApp: " + (app instanceof UserApp) + ")");
        System.out.println("app type:           " + UserApp.getAppType());
        System.out.println("top activity:       " + AppHelper.getTopActivity());
        System.out.println("channel:            " + ChannelUtil.getInstance().chooseChannel());
        System.out.println("launch day:         " + LaunchDayTracker.getInstance().getLaunchDays(app));
        for (Class<?> route : new Class<?>[]{GDPRProvider.class, SensitiveWordProvider.class, ShareProvider.class}) {
            // Each route is resolved through ServiceContainer and printed with the class that
            // implements it.
            System.out.println("service:            " + route.getSimpleName() + " -> "
                    + ServiceContainer.getInstance().getService(route).getClass().getName());
        }
        System.out.println("config requests:    " + server.requests);
        System.out.println("param greeting:     " + OnlineConfigHelper.getOnlineConfigParams("greeting"));
        System.out.println("param levels:       " + OnlineConfigHelper.getOnlineConfigParams("levels"));
        for (String[] callback : GameEngine.received) {
            System.out.println("game callback:      " + callback[0] + " " + callback[1]);
        }
        for (AnalyticsCollector.Event event : AnalyticsCollector.events) {
            System.out.println("statistics event:   '" + event.name + "' " + event.params);
        }
    }
}
