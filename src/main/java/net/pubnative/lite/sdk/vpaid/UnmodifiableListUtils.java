/*
 * A static helper that copies an array and hands back only a read-only wrapper over the copy.
 */
package net.pubnative.lite.sdk.vpaid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/*
Copies an array into a list that is actually unmodifiable; null elements are rejected.
 */
public final class UnmodifiableListUtils {

    public static List toUnmodifiableList(Object[] objects) {
        List arrayList = new ArrayList(objects.length);
        for (Object obj : objects) {
            // A null anywhere, even the last element, throws before any list is returned.
            Objects.requireNonNull(obj);
            arrayList.add(obj);
        }
        // The backing list never escapes, so the returned view cannot change.
        return Collections.unmodifiableList(arrayList);
    }
}
