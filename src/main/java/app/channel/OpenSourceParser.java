/*
 * Works out how the app was opened from its launch Intent. classifyOpenSource tests sources in a
 * fixed priority: push markers in the extras, then a pending flag, then the URI scheme. It returns
 * an "open_source"/"open_uri" map for the first match, or null when nothing matches. Separately,
 * parseIntentData keeps the last path segment of the launch URI in a static field, which
 * getOpenAppUserInfo reads and reset clears.
 */
package app.channel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class OpenSourceParser {

    private static String openAppUserInfo = "";
    /**
     * Public so it can be set from outside this class. When it is true, classifyOpenSource reports
     * a push open and clears the flag, so it affects a single classification.
     */
    public static boolean oneSignalPending = false;

    private static boolean isWidgetOpen(Intent intent) {
        if (intent == null) return false;
        final String scheme = intent.getScheme();
        if ("widget_open".equals(scheme)) {
            return true;
        }
        return false;
    }

    private static boolean isLocalPush(Bundle bundle) {
        if (bundle == null) return false;
        String pushType = "";
        // When CM_TYPE is absent the type stays empty, which matches neither push kind.
        if (bundle.keySet().contains("CM_TYPE")) {
            pushType = bundle.getString("CM_TYPE", "");
        }
        return pushType.equals("LOCAL_PUSH");
    }

    private static boolean hasScheme(Intent intent) {
        if (intent == null) return false;
        final String scheme = intent.getScheme();
        return !TextUtils.isEmpty(scheme);
    }

    private static boolean isUmengPush(Bundle bundle) {
        if (bundle == null) return false;
        String pushType = "";
        if (bundle.keySet().contains("CM_TYPE")) {
            pushType = bundle.getString("CM_TYPE", "");
        }
        return pushType.equals("UM_PUSH_REMOTE");
    }

    /**
     * Order decides ties. A message id in the extras wins over the pending flag, and the flag wins
     * over CM_TYPE pushes. The "widget_open" scheme wins over "https", which wins over any other
     * non-empty scheme. A null intent returns null, and so does an intent with no matching extras
     * and no scheme.
     */
    public static Map<String, String> classifyOpenSource(Intent intent) {
        Map<String, String> sourceMap = new HashMap<>();
        if (intent == null) {
            return null;
        }
        if (isFirebasePush(intent.getExtras())) {
            sourceMap.put("open_source", "push");
            sourceMap.put("open_uri", "firebase_push");
            return sourceMap;
        }
        // The flag is checked and cleared only when no message id was found, so an open that
        // carries a message id leaves it set.
        if (oneSignalPending) {
            sourceMap.put("open_source", "push");
            sourceMap.put("open_uri", "onesignal_push");
            oneSignalPending = false;
            return sourceMap;
        }
        if (isUmengPush(intent.getExtras())) {
            sourceMap.put("open_source", "push");
            sourceMap.put("open_uri", "umeng_push");
            return sourceMap;
        }
        if (isLocalPush(intent.getExtras())) {
            sourceMap.put("open_source", "push");
            sourceMap.put("open_uri", "local_push");
            return sourceMap;
        }
        if (isWidgetOpen(intent)) {
            sourceMap.put("open_source", "widget_open");
            final Uri data = intent.getData();
            if (data != null) {
                sourceMap.put("open_uri", data.toString());
            }
            return sourceMap;
        }
        if (isDeepLink(intent)) {
            sourceMap.put("open_source", "deep_link");
            final Uri data = intent.getData();
            if (data != null) {
                sourceMap.put("open_uri", data.toString());
            }
            return sourceMap;
        }
        // Any non-empty scheme other than the two above lands here, with its URI when one is
        // present.
        if (hasScheme(intent)) {
            sourceMap.put("open_source", "other_protocal");
            final Uri data = intent.getData();
            if (data != null) {
                sourceMap.put("open_uri", data.toString());
            }
            return sourceMap;
        }
        return null;
    }

    public static void reset() {
        openAppUserInfo = "";
    }

    public static void parseIntentData(Intent intent) {
        try {
            if (intent != null) {
                Uri data = intent.getData();
                String action = intent.getAction();
                String actionStr = action == null ? "null" : action;
                LogUtil.info("parseIntentData: Data exists, action: " + actionStr);
                if (data != null && !TextUtils.isEmpty(data.getPath())) {
                    // For example, "/invite/abc123" splits into "", "invite", "abc123" and stores
                    // "abc123". "/invite/" stores "invite", because split drops trailing empty
                    // strings. "/" yields no segments and takes the else branch.
                    String[] split = data.getPath().split("/");
                    if (split.length > 0) {
                        openAppUserInfo = split[split.length - 1];
                        LogUtil.info("parseIntentData: openAppUserInfo=" + openAppUserInfo);
                    } else {
                        LogUtil.info("parseIntentData: Path does not contain any segments");
                    }
                } else {
                    LogUtil.info("parseIntentData: Path is empty or null");
                }
            } else {
                LogUtil.info("parseIntentData: Intent is null");
            }
        } catch (Exception e) {
            LogUtil.debug("parseIntentData: Exception occurred", e.getMessage());
        }
    }

    private static boolean isDeepLink(Intent intent) {
        if (intent == null) return false;
        final String scheme = intent.getScheme();
        // Only the https scheme counts as a deep link. http and custom schemes fall through to the
        // generic scheme case.
        if ("https".equals(scheme)) {
            return true;
        }
        return false;
    }

    private static boolean isFirebasePush(Bundle bundle) {
        if (bundle == null) return false;
        return bundle.keySet().contains("google.message_id");
    }

    public static String getOpenAppUserInfo() {
        return openAppUserInfo;
    }
}
