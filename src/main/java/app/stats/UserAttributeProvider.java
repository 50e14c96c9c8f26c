package app.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user attributes the game set, sent with the online config request.
 */
public class UserAttributeProvider {
    private static final Map<String, Object> attributes = new ConcurrentHashMap<>();

    public static Map<String, Object> getAttributes() {
        return attributes;
    }
}
