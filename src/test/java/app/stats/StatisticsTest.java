/*
 * Drives StatisticHelper.onEvent and the statistics helpers under Robolectric and reads the
 * results from AnalyticsCollector.events and the shared StatisticFilter. Before each test the
 * filter singleton is reset and the events cleared, so counts and event indexes start from zero.
 * Online parameters reach the code under test through ConfigSyncState.applyParams, which is how
 * the sampling ratios and the last-event filter are set.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import analytics.AnalyticsCollector;
import app.service.ServiceContainer;
import com.common.common.statistic.StatisticHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.statistic.af.AppsFlyerProvider;
import com.google.gson.JsonObject;
import config.ConfigSyncState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import support.Reset;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        // Clearing the instance field forces a fresh StatisticFilter, so game, mode and counters
        // left by another test cannot leak in.
        Reset.field(StatisticFilter.class, "instance");
        AnalyticsCollector.events.clear();
    }

    /**
     * Builds a map from alternating key and value arguments; keys must be strings, and an odd
     * count throws on the missing value.
     */
    private static HashMap<String, Object> params(Object... kv) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private void onlineParams(String... kv) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) json.addProperty(kv[i], kv[i + 1]);
        // Feeds the pairs to ConfigSyncState.applyParams as if the online config had delivered
        // them.
        new ConfigSyncState().applyParams(app, json, null);
    }

    @Test
    public void trackEventKeepsNamesAndCountsStarts() {
        StatisticHelper.onEvent("start", params("game_name", "g1"), 1);
        StatisticHelper.onEvent("start", params("game_name", "g1"), 1);
        // The second start for the same game is event index 1 and carries total_count 2.
        assertEquals(2, AnalyticsCollector.events.get(1).params.get("total_count"));
        StatisticHelper.onEvent("mode_start", params("game_name", "g1", "mode_name", "hard"), 1);
        StatisticHelper.onEvent("game_start", params("game_name", "g1", "mode_name", "hard", "mode_level", 3), 1);
        StatisticFilter filter = StatisticFilter.getInstance();
        assertEquals("hard", filter.getModeName());
        assertEquals(3, filter.getModeLevel());
        assertEquals(1, AnalyticsCollector.events.get(3).params.get("total_count"));

        // A start for a different game resets the mode name to "", the mode level to 0 and
        // total_count back to 1.
        StatisticHelper.onEvent("start", params("game_name", "g2"), 1);
        assertEquals("g2", filter.getGameName());
        assertEquals("", filter.getModeName());
        assertEquals(0, filter.getModeLevel());
        assertEquals(1, AnalyticsCollector.events.get(4).params.get("total_count"));
    }

    @Test
    public void samplingFollowsTheOnlineRatios() {
        // With a user ratio of 50, ratio 0 drops ui_open, 60 samples game behavior, 40 does not
        // sample ad reports, and 50 later lets ui_open through, so a ratio equal to the user's
        // value counts as sampled.
        SharedPreferencesUtil.getInstance().setInt(app, "app_user_ratio", 50);
        onlineParams("UIAndElementRatio", "0", "GameBehaviorRatio", "60", "AdReportRatio", "40");
        StatisticHelper.onEvent("ui_open", params(), 1);
        assertEquals(0, AnalyticsCollector.events.size());
        assertTrue(StatisticFilter.getInstance().isGameBehaviorSampled());
        assertEquals(false, StatisticFilter.getInstance().isAdReportSampled());
        // No ratio is given for this check, yet it is expected to be sampled.
        assertTrue(StatisticFilter.getInstance().isBuglyLoadAllInfoSampled());
        onlineParams("UIAndElementRatio", "50");
        StatisticHelper.onEvent("ui_open", params(), 1);
        assertEquals(1, AnalyticsCollector.events.size());
    }

    @Test
    public void lastEventFilterKeepsListedEventsOut() {
        onlineParams("last_event_filter", "shop_open, level_fail");
        StatisticHelper.onEvent("app_home", params(), 1);
        StatisticHelper.onEvent("level_win", params("n", 1), 1);
        StatisticHelper.onEvent("shop_open", params(), 1);
        assertEquals("level_win", StatisticFilter.getInstance().getLastEvent());
        // level_lose is not in the filter list, yet with 2 as the last argument it is not expected
        // to become the last event either.
        StatisticHelper.onEvent("level_lose", params(), 2);
        assertEquals("level_win", StatisticFilter.getInstance().getLastEvent());
    }

    @Test
    public void retentionIsReportedOnceAndOnlyOnceStarted() {
        AnalyticsCollector.started = false;
        // Reporting before AnalyticsCollector is started leaves no event and does not use up the
        // once-only report, since the later call still produces one.
        RetentionReporter.reportRetention(app);
        assertEquals(0, AnalyticsCollector.events.size());
        AnalyticsCollector.started = true;
        RetentionReporter.reportRetention(app);
        RetentionReporter.reportRetention(app);
        assertEquals(1, AnalyticsCollector.events.size());
        assertEquals("user_days", AnalyticsCollector.events.get(0).name);
        assertEquals("day_1_start", AnalyticsCollector.events.get(0).params.get("value"));
    }

    @Test
    public void timeLevelsListTheirThresholds() {
        List<TimeLevel> levels = TimeLevelProvider.getInstance().getLevels();
        assertEquals(30, levels.size());
        assertEquals(1, levels.get(0).threshold);
        assertEquals(30000, levels.get(29).threshold);
        assertEquals(30, levels.get(29).level);
    }

    @Test
    public void appsFlyerEventsAndIdComeFromTheRegisteredProvider() {
        // Both static fields are reset so AppsFlyerHelper starts uninitialized and with no
        // provider held.
        Reset.field(AppsFlyerHelper.class, "initialized", false);
        Reset.field(AppsFlyerHelper.class, "provider");
        final List<String> seen = new ArrayList<>();
        // Events sent before initSDK or before any provider is registered are not expected at the
        // provider: neither they nor the init call show up in seen.
        AppsFlyerHelper.onEvent("before_init");
        AppsFlyerHelper.initSDK(app, false);
        AppsFlyerHelper.onEvent("no_provider");
        // Without a registered provider the id is the empty string.
        assertEquals("", AppsFlyerHelper.getAppsFlyerId(app));
        ServiceContainer.getInstance().register(AppsFlyerProvider.class, new AppsFlyerProvider() {
            public void onEventNextDayStart(Context context) { seen.add("next_day"); }
            public void onEvent(Context context, String event) { seen.add(event); }
            public void onEvent(Context context, String event, Map<String, Object> p) { seen.add(event + p); }
            public void initSDK(Application application, boolean addAdRevenueData) { seen.add("init"); }
            public void onEventOnLineTimeNum(int timeLevel) { seen.add("time" + timeLevel); }
            public void manualStartLogSession() { seen.add("session"); }
            public String getAppsFlyerId(Context context) { return "af-123"; }
        });
        assertEquals("af-123", AppsFlyerHelper.getAppsFlyerId(app));
        AppsFlyerHelper.onEvent("level_up");
        // onOnlineTime forwards the level to onEventOnLineTimeNum, which this provider records as
        // time3.
        AppsFlyerHelper.onOnlineTime(3);
        assertEquals(List.of("level_up", "time3"), seen);
    }
}
