/*
 * Stand-in for the policy interface of the maker's remote "online config" library: it decides
 * whether a cached config is stale and which version the app may use. The remote fetch itself is
 * not available; loaders read the bundled copy.
 */
package onlineconfig;

public interface ConfigPolicy {

    int compareConfig(Object o1, Object o2);

    void setLastTime(String key, long value);

    boolean isExpired(String name, Object obj);

    int getVersionLimit(String name, Object obj, boolean saveCache);
}
