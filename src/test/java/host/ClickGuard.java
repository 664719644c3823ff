package host;

import java.lang.reflect.Field;

import util.ClickUtil;

/**
 * The fast-tap guard (util.ClickUtil) keeps the time of the last accepted tap in a static field.
 * In the test JVM that field outlives a test while the clock starts again with the next one, so a
 * test that taps guarded views first clears it, as a fresh start of the app would.
 */
public final class ClickGuard {

    private ClickGuard() {
    }

    public static void reset() throws Exception {
        Field last = ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }
}
