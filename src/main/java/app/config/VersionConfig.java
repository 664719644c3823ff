/*
 * Holds one parsed version config: a code string that is compared between configs, a refresh
 * interval in hours, and a list of VersionLimit ranges, each naming a strategy.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;

public class VersionConfig {

    public static class VersionLimit {
        /**
         * Both bounds are inclusive; a single-version limit has equal min and max.
         */
        public final int minAppVersion;
        public final int maxAppVersion;
        public final String strategy;

        public VersionLimit(int minAppVersion, int maxAppVersion, String strategy) {
            this.minAppVersion = minAppVersion;
            this.maxAppVersion = maxAppVersion;
            this.strategy = strategy;
        }

        @Override
        public String toString() {
            return "Limit{" +
                    "minAppVersion=" + minAppVersion +
                    ", maxAppVersion=" + maxAppVersion +
                    ", strategy='" + strategy + '\'' +
                    '}';
        }
    }

    /**
     * Hours between checks; VersionConfigChecker multiplies this out to milliseconds.
     */
    private int interval;
    /**
     * Returned as a mutable list, so the parser can append limits directly.
     */
    private final List limits = new ArrayList();

    private String code;

    public int getInterval() {
        return interval;
    }

    public List getLimits() {
        return limits;
    }

    public String getCode() {
        return code;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
