package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import analytics.AnalyticsCollector;
import app.channel.TestDeviceReporter;
import app.core.helper.AppHelper;
import app.channel.LogUtil;
import app.stats.EventManager;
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
        assertTrue(RemoteConfigStore.getServerTimeMillis() > 0);
    }

    @Test
    public void sameCacheKeepsTheCachedParams() {
        server.configParams.put("greeting", "hello");
        startAndAwaitLoadState("1");
        RemoteConfigStore.values.clear();
        startAndAwaitLoadState("1");
        assertTrue(server.lastConfigReply.contains("\"resultCache\":\"same\""));
        assertEquals("hello", OnlineConfigHelper.getOnlineConfigParams("greeting"));
    }

    @Test
    public void ossFileIsFetchedStoredAndReadAfterRestart() {
        server.ossFiles.put("levels", "L1,L2,L3");
        startAndAwaitLoadState("1");
        assertTrue(server.requests.contains("/files/levels"));
        server.stop();
        RemoteConfigStore.values.clear();
        startAndAwaitLoadState("0");
        assertEquals("L1,L2,L3", OnlineConfigHelper.getOnlineConfigParams("levels"));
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
        Host.await(() -> AnalyticsCollector.events.size() == 2);
        assertEquals("success", AnalyticsCollector.events.get(1).params.get("request_status"));

        EventManager.getInstance().getBlockedChannels().add("remotecfg");
        int requests = server.requests.size();
        Host.restart();
        Host.settle();
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void testDeviceReportIsQueuedOnlyWhenLogsShow() {
        AppHelper.setNetworkDebug(true);
        TestDeviceReporter.reportTestDevice();
        Host.settle();
        assertEquals(0, AnalyticsCollector.events.size());
        LogUtil.setDebugEnabled(true);
        TestDeviceReporter.reportTestDevice();
        Host.await(() -> AnalyticsCollector.events.size() == 2);
        assertEquals("fail", AnalyticsCollector.events.get(1).params.get("request_status"));
    }
}
