package support;

import java.lang.reflect.Field;

/** Clears a static field, so that a singleton kept across Robolectric tests starts anew. */
public final class Reset {
    private Reset() {
    }

    public static void field(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
