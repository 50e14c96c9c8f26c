/*
 * Checks that GameCallbackBridge turns SDK events into messages for GameEngine. Each message is a
 * pair of event code and JSON text, recorded in GameEngine.received in call order. The bridge is a
 * lazily built singleton whose class depends on the app type, so each test clears it first and
 * afterwards restores the game app type.
 */
package app.callback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.helper.AppHelper;
import com.common.common.AppType;
import com.common.route.UserGameHelperRoute;
import com.google.gson.JsonParser;
import engine.GameEngine;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCallbackTest {

    @Before
    public void freshBridge() {
        // Dropping the instance makes getInstance build a new bridge for the current app type, and
        // clearing received makes index 0 this test's first message.
        GameCallbackBridge.instance = null;
        GameEngine.received.clear();
    }

    @After
    public void restoreType() {
        // appTypeChoosesTheBridge switches to the SDK type, and static state outlives the test, so
        // the game type is put back here.
        AppHelper.setAppType(AppType.C_GAME_APP);
        GameCallbackBridge.instance = null;
    }

    @Test
    public void eventsReachTheEngineWithTheirCodeAndKeys() {
        GameCallbackBridge.getInstance().onServerFileSelected("/sdcard/a.txt");
        Map<String, String> product = new HashMap<>();
        product.put("id", "gem_10");
        GameCallbackBridge.getInstance().onStartRestoreStatic(Collections.singletonList(product));
        GameCallbackBridge.getInstance().onAppEnterForeground2();

        // Index 0 is the file event with the path under path, index 1 the restore with the
        // products as a JSON array, and index 2 the foreground event, whose payload is null.
        assertEquals("81", GameEngine.received.get(0)[0]);
        assertEquals("/sdcard/a.txt", JsonParser.parseString(GameEngine.received.get(0)[1]).getAsJsonObject().get("path").getAsString());
        assertEquals("26", GameEngine.received.get(1)[0]);
        assertEquals("gem_10", JsonParser.parseString(GameEngine.received.get(1)[1]).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString());
        assertArrayEquals(new String[]{"87", null}, GameEngine.received.get(2));
    }

    @Test
    public void aNullValueKeepsItsKey() {
        // A null info argument must still appear in the JSON as an explicit null under info, not
        // be dropped.
        GameCallbackBridge.getInstance().onLoginGetUserData(200, "save1", null);
        assertTrue(JsonParser.parseString(GameEngine.received.get(0)[1]).getAsJsonObject().get("info").isJsonNull());
    }

    @Test
    public void appTypeChoosesTheBridge() {
        assertTrue(GameCallbackBridge.getInstance() instanceof LogUtils);
        // Clearing the instance makes the next getInstance choose again, now for the SDK type,
        // which gives exactly GeneralCallbackBridge.
        GameCallbackBridge.instance = null;
        AppHelper.setAppType(AppType.SDK);
        GameCallbackBridge bridge = GameCallbackBridge.getInstance();
        assertEquals(GeneralCallbackBridge.class, bridge.getClass());
    }

    @Test
    public void routeDeliversTheOnlineParamLoadState() {
        // The route hands the load-state number to the bridge, which sends it under code with
        // event 83.
        UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(2);
        assertEquals("83", GameEngine.received.get(0)[0]);
        assertEquals(2, JsonParser.parseString(GameEngine.received.get(0)[1]).getAsJsonObject().get("code").getAsInt());
    }
}
