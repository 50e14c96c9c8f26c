package app.stats;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Event names the online config keeps out of the statistics (a list, or one comma-separated text,
 * or a text that holds the list).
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
            String text = config.getAsString();
            if (text.trim().startsWith("[")) {
                apply(JsonParser.parseString(text));
                return;
            }
            for (String name : text.split(",")) filtered.add(name.trim());
        }
    }

    public boolean isFiltered(String event) {
        return filtered.contains(event);
    }
}
