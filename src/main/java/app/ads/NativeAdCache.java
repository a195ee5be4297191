/*
 * Process-wide static map that drops an entry once its key becomes unreachable.
 */
package app.ads;

import java.util.WeakHashMap;

public abstract class NativeAdCache {
    public static final WeakHashMap cache = new WeakHashMap<>();
}
