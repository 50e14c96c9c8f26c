/*
 * Sends log lines to LogUtil under one tag, and reads and writes named files in getFilesDir(). The
 * file helpers catch every exception and only log it, so a failed read gives null and a failed
 * write does nothing. ConfigSyncState encodes with encodeContent before writeFile and decodes with
 * decodeContent after readFileContent. ConfigStorage also uses readAll.
 */
package config;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.channel.LogUtil;

/**
 * The online config's log lines, and its files in the app's private folder (contents kept
 * Base64-encoded).
 */
public class LogUtils {
    private static final String TAG = "COM-OnlineConfig";

    public static void logDebug(String msg) {
        LogUtil.debug(TAG, msg);
    }

    public static void logInfo(String msg) {
        LogUtil.log(TAG, msg);
    }

    public static boolean fileExists(Context context, String name) {
        return new File(context.getFilesDir(), name).exists();
    }

    /**
     * Reads the whole file as UTF-8; a missing or unreadable file is logged and gives null.
     */
    public static String readFileContent(Context context, String name) {
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), name))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logDebug("read " + name + " failed: " + e);
            return null;
        }
    }

    /**
     * Overwrites any existing file; failures, including a null content, are only logged.
     */
    public static void writeFile(Context context, String name, String content) {
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            logDebug("write " + name + " failed: " + e);
        }
    }

    /**
     * Returns false when the file does not exist.
     */
    public static boolean deleteFile(Context context, String name) {
        return new File(context.getFilesDir(), name).delete();
    }

    /**
     * NO_WRAP keeps the encoded text on a single line with no line breaks.
     */
    public static String encodeContent(String content) {
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Letting null pass through allows decodeContent(readFileContent(...)) to be chained without a
     * check after a failed read.
     */
    public static String decodeContent(String content) {
        return content == null ? null : new String(Base64.decode(content, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1 at its end, holding the whole content
     * in memory.
     */
    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
