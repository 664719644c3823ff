/*
 * Decides, for a named online config, whether its cached copy has expired, which of two configs is
 * newer, and whether a version limit applies to the running app. Each value it stores goes into
 * the online_config_preference store under a key built from the config name, a suffix and the app
 * version. A new app version therefore starts with no stored time or limit.
 */
package app.config;

import onlineconfig.ConfigPolicy;

import util.ObjectUtil;

import java.util.List;

import storage.PreferenceStore;

public class VersionConfigChecker implements ConfigPolicy {
    private final int appVersion;
    private final PreferenceStore preferences;

    public VersionConfigChecker(int appVersion) {
        this.appVersion = appVersion;
        this.preferences = new PreferenceStore("online_config_preference");
    }

    @Override
    public int compareConfig(Object o1, Object o2) {
        return compareVersionCode((VersionConfig) o1, (VersionConfig) o2);
    }

    @Override
    public final void setLastTime(String key, long value) {
        putLong(buildKey(key, "last_time"), value);
    }

    @Override
    public boolean isExpired(String name, Object obj) {
        return isConfigExpired(name, (VersionConfig) obj);
    }

    @Override
    public int getVersionLimit(String name, Object obj, boolean saveCache) {
        return checkVersionLimit(name, (VersionConfig) obj, saveCache);
    }

    public int compareVersionCode(VersionConfig version1, VersionConfig version2) {
        return ObjectUtil.compareVersion(version1.getCode(), version2.getCode());
    }

    protected final String buildKey(String name, String suffix) {
        // Example: name "player", suffix "last_time" and version 120 give "player_last_time_120".
        return name + '_' + suffix + '_' + appVersion;
    }

    protected long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    // Returns 1 for "keep-assets", 2 for "keep-sdcard", 0 when no limit applies to this app version
    public int checkVersionLimit(String name, VersionConfig versionConfig, boolean saveCache) {
        int limitStrategy = 0;
        String key = buildKey(name, "version_limit");
        int cachedLimit = getInt(key, 0);
        // A stored nonzero limit is returned without reading the config, so once cached it applies
        // for the rest of this app version.
        if (cachedLimit != 0) {
            return cachedLimit;
        }
        // The first limit whose range contains appVersion and names a known strategy wins; for
        // version 120 with ranges 100-110 keep-assets and 115-125 keep-sdcard, the result is 2.
        for (VersionConfig.VersionLimit limit : (List<VersionConfig.VersionLimit>) versionConfig.getLimits()) {
            if (appVersion >= limit.minAppVersion && appVersion <= limit.maxAppVersion) {
                if ("keep-assets".equals(limit.strategy)) {
                    limitStrategy = 1;
                    break;
                } else if ("keep-sdcard".equals(limit.strategy)) {
                    limitStrategy = 2;
                    break;
                }
            }
        }
        // 0 is never stored, so a config with no matching limit is checked again on each call.
        if (saveCache && limitStrategy != 0) {
            putInt(buildKey(name, "version_limit"), limitStrategy);
        }
        return limitStrategy;
    }

    protected int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean isConfigExpired(String name, VersionConfig config) {
        long lastCheckTime = getLong(buildKey(name, "last_time"), 0L);
        // The interval is in hours: 48 gives 172,800,000 ms. With no stored time, the default of 0
        // makes the config count as expired at once.
        return System.currentTimeMillis() - lastCheckTime > config.getInterval() * 3600 * 1000L;
    }

    protected void putLong(String key, long value) {
        preferences.putLong(key, value);
    }

    protected void putInt(String key, int value) {
        preferences.putInt(key, value);
    }
}
