/*
 * Converts loosely typed values to strings, ints and booleans. Every int variant funnels into
 * asInt, which never throws and falls back to the given default.
 */
package app.channel;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Value conversions; a value that does not convert gives the default.
 */
public class AdUtils {

    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    public static String toStringValue(Object value) {
        return asString(value);
    }

    public static int asInt(Object value, int def) {
        // Numbers are truncated, not parsed: 3.9 gives 3.
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            // Null becomes "null" and fails to parse, as does "4.5", so both give def; " 42 "
            // gives 42 after trimming.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int toIntOrDefault(String value, int def) {
        return asInt(value, def);
    }

    public static int toInt(String value, int def) {
        return asInt(value, def);
    }

    public static int parseInt(String value, int def) {
        return asInt(value, def);
    }

    public static int getIntOrDefault(String value, int def) {
        return asInt(value, def);
    }

    public static boolean asBoolean(String value) {
        // True for "1" or any case of "true"; null, "yes" and "0" are false.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    /** URL-encodes a value for a form field; null stays empty. */
    public static String encodeData(String value) {
        // Spaces become "+" and reserved characters are escaped: "a b&c" gives "a+b%26c".
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
