/*
 * Tests the online-config fetch against a StandInServer whose address is set as ONLINE_CONFIG_URL
 * before each test. Setup runs one app start, waits for its game callback, then empties
 * RemoteConfigStore.values and AnalyticsCollector.events so only later starts are seen. Each test
 * restarts the host through startAndAwaitLoadState and reads parameters back through
 * OnlineConfigHelper. Teardown undoes network debugging, blocked channels and log debugging, which
 * live in static or singleton state and would otherwise outlast the test.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import analytics.AnalyticsCollector;
import app.channel.TestDeviceReporter;
import app.core.helper.AppHelper;
import app.channel.LogUtil;
import app.stats.EventManager;
import app.stats.NdsEventFilter;
import com.android.volley.toolbox.Volley;
import com.common.common.OnlineConfigHelper;
import engine.GameEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StandInServer;
import support.Host;
import support.Reset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {
    private StandInServer server;

    @Before
    public void serverUp() throws Exception {
        server = StandInServer.start();
        Host.setting("ONLINE_CONFIG_URL", server.url("/config"));
        // the app's own start fetched from the manifest's address, where no server runs
        GameEngine.received.clear();
        AppHelper.getInstance().onAppStarted(RuntimeEnvironment.getApplication());
        Host.await(() -> !GameEngine.received.isEmpty());
        RemoteConfigStore.values.clear();
        AnalyticsCollector.events.clear();
    }

    @After
    public void serverDown() {
        server.stop();
        AppHelper.setNetworkDebug(false);
        EventManager.getInstance().getBlockedChannels().clear();
        LogUtil.setDebugEnabled(false);
    }

    /**
     * Restarts the host and checks the first callback the game engine receives: its first part
     * must be "83" and its second a JSON object holding the expected code. The tests pass 1 when
     * the server answered and 0 after it was stopped, so the code separates a served fetch from a
     * failed one.
     */
    private void startAndAwaitLoadState(final String code) {
        GameEngine.received.clear();
        Host.restart();
        Host.await(() -> !GameEngine.received.isEmpty());
        assertEquals("83", GameEngine.received.get(0)[0]);
        assertEquals("{\"code\":" + code + "}", GameEngine.received.get(0)[1]);
    }

    @Test
    public void startFetchesTheParams() {
        server.configParams.put("greeting", "hello");
        startAndAwaitLoadState("1");
        assertEquals("hello", OnlineConfigHelper.getOnlineConfigParams("greeting"));
        assertTrue(Volley.getRecentRequestInfo().getRequestSuccess());
        // A successful reply is expected to leave a server time above zero in the store.
        assertTrue(RemoteConfigStore.getServerTimeMillis() > 0);
    }

    @Test
    public void sameCacheKeepsTheCachedParams() {
        server.configParams.put("greeting", "hello");
        startAndAwaitLoadState("1");
        // Clearing the in-memory values makes the second check depend on the cache: the server
        // answers that the cache is the same, and the old value must still be read.
        RemoteConfigStore.values.clear();
        startAndAwaitLoadState("1");
        assertTrue(server.lastConfigReply.contains("\"resultCache\":\"same\""));
        assertEquals("hello", OnlineConfigHelper.getOnlineConfigParams("greeting"));
    }

    @Test
    public void ossFileIsReadAfterTheFetchAndAfterRestart() {
        server.ossFiles.put("levels", "L1,L2,L3");
        startAndAwaitLoadState("1");
        assertTrue(server.requests.contains("/files/levels"));
        assertEquals("L1,L2,L3", OnlineConfigHelper.getOnlineConfigParams("levels"));
        server.stop();
        RemoteConfigStore.values.clear();
        // With the server stopped and the store cleared, the code is 0 and the file contents must
        // come from what the first fetch kept.
        startAndAwaitLoadState("0");
        assertEquals("L1,L2,L3", OnlineConfigHelper.getOnlineConfigParams("levels"));
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (AnalyticsCollector.Event e : AnalyticsCollector.events) names.add(e.name);
        return names;
    }

    @Test
    public void eventsInTheOssFilterFileAreKeptOutAfterTheFetchAndAtStart() {
        server.ossFiles.put("nds_event_filter", "level_fail,shop_open");
        startAndAwaitLoadState("1");
        OnlineConfigHelper.onNewEvent("level_fail");
        OnlineConfigHelper.onNewEvent("level_win");
        assertFalse(eventNames().contains("level_fail"));
        assertTrue(eventNames().contains("level_win"));

        server.stop();
        // apply(null) resets the filter before the restart, so events kept out afterwards show the
        // filter being loaded again at start.
        NdsEventFilter.getInstance().apply(null);
        startAndAwaitLoadState("0");
        // Events from the restart itself are discarded so only the two calls below are compared.
        AnalyticsCollector.events.clear();
        OnlineConfigHelper.onNewEvent("shop_open");
        OnlineConfigHelper.onNewEvent("level_win");
        assertEquals(Arrays.asList("level_win"), eventNames());
    }

    @Test
    public void aNewReplyReplacesTheParams() {
        server.configParams.put("greeting", "hello");
        server.configParams.put("coins", "5");
        startAndAwaitLoadState("1");
        server.configParams.remove("coins");
        startAndAwaitLoadState("1");
        // A key absent from the newest reply reads as the empty string instead of its earlier
        // value.
        assertEquals("", OnlineConfigHelper.getOnlineConfigParams("coins"));
        assertEquals("hello", OnlineConfigHelper.getOnlineConfigParams("greeting"));
    }

    @Test
    public void cachedParamsAreReadableBeforeTheStart() {
        server.configParams.put("greeting", "hello");
        startAndAwaitLoadState("1");
        // a cold start: the store is empty and the config loader has not run
        RemoteConfigStore.values.clear();
        // With cacheLoaded reset, the lookup below has to load the cache itself.
        Reset.field(RemoteConfigStore.class, "cacheLoaded", false);
        assertEquals("hello", OnlineConfigHelper.getOnlineConfigParams("greeting"));
    }

    @Test
    public void failedFetchKeepsTheOldParams() {
        server.configParams.put("greeting", "hello");
        startAndAwaitLoadState("1");
        server.stop();
        startAndAwaitLoadState("0");
        assertEquals("hello", OnlineConfigHelper.getOnlineConfigParams("greeting"));
        assertFalse(Volley.getRecentRequestInfo().getRequestSuccess());
    }

    @Test
    public void interceptorSeesRequestsAndDropsBlockedTags() {
        AppHelper.setNetworkDebug(true);
        startAndAwaitLoadState("1");
        assertEquals("remotecfg", AnalyticsCollector.events.get(0).params.get("bizid"));
        assertEquals("start", AnalyticsCollector.events.get(0).params.get("request_status"));
        // The success event arrives after the start event, so the test waits for the second event
        // before reading it.
        Host.await(() -> AnalyticsCollector.events.size() == 2);
        assertEquals("success", AnalyticsCollector.events.get(1).params.get("request_status"));

        EventManager.getInstance().getBlockedChannels().add("remotecfg");
        int requests = server.requests.size();
        // With remotecfg blocked the restart must send nothing; settle lets pending work finish
        // before the request count is compared.
        Host.restart();
        Host.settle();
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void testDeviceReportIsQueuedOnlyWhenLogsShow() {
        AppHelper.setNetworkDebug(true);
        TestDeviceReporter.reportTestDevice();
        Host.settle();
        // Network debugging alone queues nothing; the report is expected only once log debugging
        // is on too, and its second event records a failed request.
        assertEquals(0, AnalyticsCollector.events.size());
        LogUtil.setDebugEnabled(true);
        TestDeviceReporter.reportTestDevice();
        Host.await(() -> AnalyticsCollector.events.size() == 2);
        assertEquals("fail", AnalyticsCollector.events.get(1).params.get("request_status"));
    }
}
