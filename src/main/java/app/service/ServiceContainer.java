package app.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The route providers by interface. initAll registers the project's own; the hosting app hands
 * in the modules it holds through register.
 */
public class ServiceContainer {
    private static final ServiceContainer instance = new ServiceContainer();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceContainer getInstance() {
        return instance;
    }

    public static void initAll() {
    }

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
