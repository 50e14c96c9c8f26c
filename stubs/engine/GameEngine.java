package engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game engine that hosts the SDK and receives its callbacks: it keeps each
 * callback and native call it is given, in order.
 */
public class GameEngine {
    public static final List<String[]> received = new CopyOnWriteArrayList<>();

    /** A callback: its event code and its payload as JSON, or null for none. */
    public static void onCallback(String eventCode, String json) {
        received.add(new String[]{eventCode, json});
    }

    /** A native call: kept like a callback under its id; 0 tells the SDK it was taken. */
    public static int invoke(int callbackId, String value) {
        received.add(new String[]{String.valueOf(callbackId), value});
        return 0;
    }
}
