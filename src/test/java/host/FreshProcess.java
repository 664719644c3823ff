package host;

/*
 * The app's process-wide singletons outlive a test in the test JVM (Robolectric keeps the app's
 * classes loaded from one test to the next), while each test gets a new application, files and
 * preferences. A test that starts the app from the launcher first drops them, as a fresh install
 * on a new device would start with none.
 */

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class FreshProcess {
    /** The classes that keep a single instance of themselves in a static field. */
    private static final String[] SINGLETONS = {
            "app.common.MusicPreferences", "media.player.core.data.db.DatabaseManager", "data.MusicDatabase",
            "data.MediaDataLoader", "player.PlayerManager", "player.SleepTimer", "player.ShakeManager",
            "player.EqualizerController", "player.LockScreenHelper", "audio.AudioFocusHelper", "audio.MusicTagReader",
            "theme.ThemeManager", "equalizer.EqualizerManager", "lyric.LyricSettingsManager",
            "app.lyric.loader.LyricLoader", "desktop.DesktopLyricManager", "backup.PlaylistBackup",
            "recovery.RecoveryManager",
    };

    private FreshProcess() {
    }

    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Class<?> holder = Class.forName("com.lb.library.ApplicationHolder");
        Object instance = holder.getMethod("getInstance").invoke(null);
        set(holder, instance, "application", null);
        set(holder, instance, "initialized", false);
        Class<?> tracker = Class.forName("com.lb.library.ActivityTracker");
        Object activities = tracker.getMethod("getInstance").invoke(null);
        synchronized (activities) {
            set(tracker, activities, "registered", false);
            set(tracker, activities, "currentActivity", null);
            Field list = tracker.getDeclaredField("activities");
            list.setAccessible(true);
            ((java.util.List<?>) list.get(activities)).clear();
        }
        set(Class.forName("com.prisario.base.activity.BActivity"), null, "appAttached", false);
        ClickGuard.reset();
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
