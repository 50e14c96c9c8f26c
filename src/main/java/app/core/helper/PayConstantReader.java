package app.core.helper;

import java.util.Locale;

import app.channel.SettingsStore;

public class PayConstantReader {
    public static Class<?> constantClass = null;
    public static String constantClassName = "";
    public static Class<?> fallbackConstantClass = null;
    public static String fallbackConstantClassName = "com.pay.PayConstant";

    public static String getStringConstant(String str, String str2) {
        try {
            if (constantClass == null) {
                constantClass = Class.forName(constantClassName);
            }
            return (String) constantClass.getField(str).get(constantClass);
        } catch (Exception e) {
            AppHelper.logMessage(PayConstantReader.class.getName(), String.format(Locale.ENGLISH, "", str));
            return str2;
        }
    }

    public static boolean getBooleanConstant(String str, boolean z) {
        try {
            if (constantClass == null) {
                constantClass = Class.forName(constantClassName);
            }
            return ((Boolean) constantClass.getField(str).get(constantClass)).booleanValue();
        } catch (Exception e) {
            AppHelper.logMessage(PayConstantReader.class.getName(), String.format(Locale.ENGLISH, "", str));
            return z;
        }
    }

    public static String getFallbackStringConstant(String str, String str2, String str3) {
        try {
            if (fallbackConstantClass == null) {
                fallbackConstantClass = Class.forName(fallbackConstantClassName);
            }
            return (String) fallbackConstantClass.getField(str).get(fallbackConstantClass);
        } catch (Exception e) {
            SettingsStore settingsStore = SettingsStore.getInstance();
            Locale locale = Locale.ENGLISH;
            settingsStore.removeKey(String.format(locale, "警告，PayConstant不存在%s变量，此包不能发布！！！", str3));
            AppHelper.logMessage(PayConstantReader.class.getName(), String.format(locale, "", str3));
            return str3;
        }
    }

    public static int getIntConstant(String str, int i) {
        try {
            if (constantClass == null) {
                constantClass = Class.forName(constantClassName);
            }
            return ((Integer) constantClass.getField(str).get(constantClass)).intValue();
        } catch (Exception e) {
            AppHelper.logMessage(PayConstantReader.class.getName(), String.format(Locale.ENGLISH, "", str));
            return i;
        }
    }
}
