/*
 * Holds decrypted key strings and a timing switch, all computed once when the class loads, and
 * gates the DurationTracker start and stop calls on that switch.
 */
package app.settings;

import com.common.common.OnlineConfigHelper;

import app.channel.AdUtils;
import app.channel.DurationTracker;

import crypto.Decryptor;

public class AppSettings {
    public static String firstKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    public static String secondKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    public static String thirdKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    public static String fourthKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    public static String fifthKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    public static String sixthKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    public static String seventhKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    public static String eighthKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    public static String ninthKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    public static String tenthKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    private static String onlineConfigKey = Decryptor.decrypt(new byte[]{}, new byte[]{});

    /**
     * Read once at class initialisation: the online value is parsed as an int with default 0, and
     * any non-zero value such as "1" enables timing. A config change after loading has no effect
     * until the class loads again.
     */
    private static boolean timingEnabled = AdUtils.parseInt(OnlineConfigHelper.getOnlineConfigParams(AppSettings.onlineConfigKey), 0) != 0;

    public static void startTimer(String name) {
        // When timing is off, start and stop are no-ops, so unmatched calls do no harm.
        if (timingEnabled) {
            DurationTracker.getInstance().startTimer(name);
        }
    }

    public static void stopTimer(String name) {
        if (timingEnabled) {
            DurationTracker.getInstance().stopTimer(name);
        }
    }

}
