/*
 * Immutable pair of flags from a config parse; OnlineConfigLoader reads only success.
 */
package config;

public class ConfigResult {
    public final boolean success;
    public final boolean sameCache;

    public ConfigResult(boolean success, boolean sameCache) {
        this.success = success;
        this.sameCache = sameCache;
    }
}
