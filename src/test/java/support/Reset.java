package support;

import java.lang.reflect.Field;

/** Sets a static field back, so that state kept across Robolectric tests starts anew. */
public final class Reset {
    private Reset() {
    }

    public static void field(Class<?> type, String name) {
        field(type, name, null);
    }

    public static void field(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
