package app.stats;

import com.google.gson.JsonElement;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Event names the online config keeps out of the statistics (a list, or one comma-separated text).
 */
public class NdsEventFilter {
    private static final NdsEventFilter instance = new NdsEventFilter();

    private final Set<String> filtered = new CopyOnWriteArraySet<>();

    public static NdsEventFilter getInstance() {
        return instance;
    }

    public void apply(JsonElement config) {
        filtered.clear();
        if (config == null || config.isJsonNull()) return;
        if (config.isJsonArray()) {
            for (JsonElement e : config.getAsJsonArray()) filtered.add(e.getAsString().trim());
        } else {
            for (String name : config.getAsString().split(",")) filtered.add(name.trim());
        }
    }

    public boolean isFiltered(String event) {
        return filtered.contains(event);
    }
}
