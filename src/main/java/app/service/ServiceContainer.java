package app.service;

import com.common.route.privacy.GDPRProvider;
import com.common.route.sensitiveword.SensitiveWordProvider;
import com.common.route.share.ShareProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.gdpr.GdprProviderImpl;
import app.provider.SensitiveWordChecker;
import app.provider.ShareAppProvider;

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

    /** Registers the project's own providers. */
    public static void initAll() {
        instance.register(GDPRProvider.class, new GdprProviderImpl());
        instance.register(SensitiveWordProvider.class, new SensitiveWordChecker());
        instance.register(ShareProvider.class, new ShareAppProvider());
    }

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
