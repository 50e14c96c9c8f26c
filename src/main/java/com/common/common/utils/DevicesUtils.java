/*
 * Reads device facts from Android and Java APIs on each call and caches nothing. Several methods
 * turn a missing service, a null value or a failure into "" or "NONE" instead of null. The
 * context-free methods use AppHelper's application, and getRegionCode falls back to LocaleUtils
 * when the SIM gives no country.
 */
package com.common.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

import app.core.helper.AppHelper;

/**
 * Device facts read from the Android APIs.
 */
public class DevicesUtils {

    public static String getMacAddress(Context context) {
        try {
            // Walks every network interface but returns only wlan0's address; any exception, or
            // the lack of such an interface, ends in "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // Each byte becomes two uppercase hex digits and the bytes are joined by
                    // colons, so bytes 0x0A and 0xFF give "0A:FF".
                    sb.append(String.format(Locale.ENGLISH, "%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or a null operator name gives "".
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    /** The OAID comes from a vendor service that is not on this device. */
    public static String getOaid() {
        return "";
    }

    public static boolean isRooted() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            // Returns true as soon as any of the three su paths exists.
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static String getDeviceIdentifier(Context context) {
        // A null ANDROID_ID becomes "", so callers never get null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceIdentifier(boolean upperCase) {
        String id = getDeviceIdentifier(AppHelper.getApplication());
        // The English locale keeps upper-casing independent of the device's language setting.
        return upperCase ? id.toUpperCase(Locale.ENGLISH) : id;
    }

    public static String getSystemInfo() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceId() {
        return getDeviceIdentifier(AppHelper.getApplication());
    }

    public static String getDeviceSerial(Context context) {
        // The context is unused; Build.SERIAL is read directly.
        return Build.SERIAL;
    }

    /** The active network's type name, with its subtype when detailed; "NONE" without a network. */
    public static String getNetworkInfo(boolean detailed) {
        ConnectivityManager cm = (ConnectivityManager) AppHelper.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "NONE";
        // A network that is present but not connected also gives "NONE". With detailed set, type
        // "MOBILE" and subtype "LTE" give "MOBILE_LTE"; an empty subtype falls back to the type
        // name alone.
        return detailed && !TextUtils.isEmpty(info.getSubtypeName()) ? info.getTypeName() + "_" + info.getSubtypeName() : info.getTypeName();
    }

    public static String getRegion(Context context) {
        return LocaleUtils.getInstance().getCountry(context);
    }

    public static String getRegionCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        // A SIM country ISO of "us" becomes "US"; an absent telephony service or an empty ISO uses
        // the locale country instead.
        return TextUtils.isEmpty(iso) ? getRegion(context) : iso.toUpperCase(Locale.ENGLISH);
    }
}
