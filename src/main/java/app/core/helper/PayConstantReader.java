/*
 * Reads public static constants by reflection from a class chosen by name, returning the caller's
 * default on failure. The primary class is loaded lazily and cached in constantClass, which the
 * string, boolean and int readers share; a separate lazily cached class serves
 * getFallbackStringConstant. A missing class, a missing field or a wrong type all end in the catch
 * block, which logs and returns the default. A null field comes back as null from the string
 * readers, but makes the boolean and int readers fail on unboxing and return the default.
 */
package app.core.helper;

import java.util.Locale;

import app.channel.SettingsStore;

public class PayConstantReader {
    /**
     * Cached after the first successful Class.forName; a failed load leaves it null, so every
     * later call tries the lookup again.
     */
    public static Class<?> constantClass = null;
    /**
     * Public and mutable; it must be set before the first successful read, because once
     * constantClass is cached, later changes to the name are ignored.
     */
    public static String constantClassName = "";
    public static Class<?> fallbackConstantClass = null;
    public static String fallbackConstantClassName = "com.pay.PayConstant";

    public static String getStringConstant(String name, String defaultValue) {
        try {
            if (constantClass == null) {
                constantClass = Class.forName(constantClassName);
            }
            // getField finds only public fields, and for a static field the argument to get is
            // ignored.
            return (String) constantClass.getField(name).get(constantClass);
        } catch (Exception e) {
            AppHelper.logMessage(PayConstantReader.class.getName(), String.format(Locale.ENGLISH, "", name));
            return defaultValue;
        }
    }

    public static boolean getBooleanConstant(String name, boolean defaultValue) {
        try {
            if (constantClass == null) {
                constantClass = Class.forName(constantClassName);
            }
            return ((Boolean) constantClass.getField(name).get(constantClass)).booleanValue();
        } catch (Exception e) {
            AppHelper.logMessage(PayConstantReader.class.getName(), String.format(Locale.ENGLISH, "", name));
            return defaultValue;
        }
    }

    /**
     * Looks up only name. On failure it also passes a warning containing defaultValue to
     * SettingsStore.removeKey, then logs and returns defaultValue.
     */
    public static String getFallbackStringConstant(String name, String unused, String defaultValue) {
        try {
            if (fallbackConstantClass == null) {
                fallbackConstantClass = Class.forName(fallbackConstantClassName);
            }
            return (String) fallbackConstantClass.getField(name).get(fallbackConstantClass);
        } catch (Exception e) {
            SettingsStore.getInstance().removeKey(String.format(Locale.ENGLISH, "警告，PayConstant不存在%s变量，此包不能发布！！！", defaultValue));
            AppHelper.logMessage(PayConstantReader.class.getName(), String.format(Locale.ENGLISH, "", defaultValue));
            return defaultValue;
        }
    }

    public static int getIntConstant(String name, int defaultValue) {
        try {
            if (constantClass == null) {
                constantClass = Class.forName(constantClassName);
            }
            return ((Integer) constantClass.getField(name).get(constantClass)).intValue();
        } catch (Exception e) {
            AppHelper.logMessage(PayConstantReader.class.getName(), String.format(Locale.ENGLISH, "", name));
            return defaultValue;
        }
    }
}
