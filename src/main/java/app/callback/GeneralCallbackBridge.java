/*
 * Passes game callbacks to GameEngine and answers the engine's queries about the platform.
 * Payloads go through one shared Gson before onCallback. State is one int: onStateChanged writes
 * it, and getStatus and getRequestResult read it back. Toasts are posted to the main looper, and
 * openUrl starts a viewing activity from the application context.
 */
package app.callback;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.channel.ErrorReporter;
import app.core.helper.AppHelper;
import engine.GameEngine;

/**
 * Hands each callback to the game engine: its event code and its payload as JSON, null values
 * included.
 */
public class GeneralCallbackBridge extends GameCallbackBridge {
    private static final int PLATFORM_ANDROID = 1;
    /** Keeps each key, a null value as JSON null. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /**
     * Volatile, so a state written on one thread is seen by reads on another; it is 0 until
     * onStateChanged runs.
     */
    private volatile int state;

    @Override
    public void dispatchCallback(String eventCode, HashMap<String, Object> result) {
        // A null map reaches the engine as null, not as the text "null"; a map holding "a" mapped
        // to null becomes {"a":null}.
        GameEngine.onCallback(eventCode, result == null ? null : GSON.toJson(result));
    }

    @Override
    public void dispatchListCallback(String eventCode, List<Map<String, String>> productList) {
        GameEngine.onCallback(eventCode, productList == null ? null : GSON.toJson(productList));
    }

    @Override
    public int invokeNative(int callbackID, String value) {
        return GameEngine.invoke(callbackID, value);
    }

    @Override
    public void onReportError(String action, int errorCode, String uniqueTag) {
        // The parts are joined with commas and reported as non-fatal: action "login", code 5 and
        // tag "t1" give "login,5,t1".
        ErrorReporter.getInstance().reportError(AppHelper.getApplication(),
                action + "," + errorCode + "," + uniqueTag, false);
    }

    @Override
    public void onStateChanged(int state) {
        this.state = state;
    }

    @Override
    public int getStatus() {
        return state;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getPlatform() {
        return PLATFORM_ANDROID;
    }

    @Override
    public void showToast(final String showText) {
        // A Toast needs a looper thread, so the call is posted to the main looper and showToast
        // can be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppHelper.getApplication(), showText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void release() {
        synchronized (GameCallbackBridge.class) {
            // Clears the shared instance only while it still points at this bridge, so releasing
            // an older bridge leaves a newer one in place.
            if (instance == this) instance = null;
        }
    }

    @Override
    public void openUrl(String openUrl, String from) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
        // Needed because the activity is started from the application context, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHelper.getApplication().startActivity(intent);
    }

    /** The state the game last set. */
    @Override
    public int getRequestResult(int tap) {
        return state;
    }
}
