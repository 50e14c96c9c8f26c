/*
 * Holds mutable static settings: an entries array that starts empty, and retryCount 4.
 */
package app.adnetwork;

public class Settings {

    public static String[] entries = {};

    public static int retryCount = 4;
}
