package util;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide key to object store. Screens park lists and other objects that do not fit in a
 * Bundle here before a restart or a hand-over, and take them back by key.
 */
public final class ArgumentCache {

    private static final Map<String, Object> values = new HashMap<>();

    private ArgumentCache() {
    }

    public static synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * The value stored under key, or null. With remove it is also taken out of the store.
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? values.remove(key) : values.get(key);
    }
}
