/*
 * A lazily created singleton holds one LyricSettings, filled from the store when it is built. Each
 * setter changes one field of that instance and then calls changed(), which writes every field
 * back and refreshes the status-bar lyric. Anyone holding the object from getSettings sees each
 * change at once, because it is never replaced. reset clears the store and reloads the defaults
 * but keeps the on/off state.
 */
package lyric;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.lb.library.ApplicationHolder;

import desktop.DesktopLyricManager;

/**
 * Keeps the status-bar lyric settings (store "status_bar_lyric") and has the lyric window follow
 * every change.
 */
public class LyricSettingsManager {
    /**
     * Made on the first getInstance call, which is synchronized so two threads cannot build two
     * managers holding separate settings.
     */
    private static LyricSettingsManager instance;

    private final SharedPreferences preferences;
    private final LyricSettings settings = new LyricSettings();

    private LyricSettingsManager() {
        Context context = ApplicationHolder.getInstance().getContext();
        preferences = context.getSharedPreferences("status_bar_lyric", Context.MODE_PRIVATE);
        load();
    }

    public static synchronized LyricSettingsManager getInstance() {
        if (instance == null) {
            instance = new LyricSettingsManager();
        }
        return instance;
    }

    /**
     * These defaults must stay equal to the LyricSettings field initialisers, because after reset
     * clears the store this method is what restores them; with no "font_size" stored, the font
     * size becomes 0.3.
     */
    private void load() {
        settings.enabled = preferences.getBoolean("enabled", false);
        settings.showPaused = preferences.getBoolean("show_paused", false);
        settings.clickable = preferences.getBoolean("clickable", false);
        settings.color = preferences.getInt("color", LyricSettings.DEFAULT_COLOR);
        settings.content = preferences.getInt("content", 0);
        settings.gravity = preferences.getInt("gravity", Gravity.START);
        settings.x = preferences.getFloat("x", 0f);
        settings.y = preferences.getFloat("y", 0f);
        settings.width = preferences.getFloat("width", 1f);
        settings.fontSize = preferences.getFloat("font_size", 0.3f);
        settings.alpha = preferences.getFloat("alpha", 1f);
    }

    /**
     * The live settings (changed in place by the setters).
     */
    public LyricSettings getSettings() {
        return settings;
    }

    /**
     * Every field is written, not only the one changed, so the store always mirrors the instance;
     * apply writes to disk in the background, and the refresh below runs without waiting for it.
     */
    private void changed() {
        preferences.edit()
                .putBoolean("enabled", settings.enabled)
                .putBoolean("show_paused", settings.showPaused)
                .putBoolean("clickable", settings.clickable)
                .putInt("color", settings.color)
                .putInt("content", settings.content)
                .putInt("gravity", settings.gravity)
                .putFloat("x", settings.x)
                .putFloat("y", settings.y)
                .putFloat("width", settings.width)
                .putFloat("font_size", settings.fontSize)
                .putFloat("alpha", settings.alpha)
                .apply();
        // Runs after every setter, so a stream of calls such as setX while dragging gives one
        // write and one refresh each.
        DesktopLyricManager.getInstance().refreshStatusBarLyric();
    }

    public void setEnabled(boolean enabled) {
        settings.enabled = enabled;
        changed();
    }

    public void setShowPaused(boolean showPaused) {
        settings.showPaused = showPaused;
        changed();
    }

    public void setClickable(boolean clickable) {
        settings.clickable = clickable;
        changed();
    }

    public void setColor(int color) {
        settings.color = color;
        changed();
    }

    public void setContent(int content) {
        settings.content = content;
        changed();
    }

    public void setGravity(int gravity) {
        settings.gravity = gravity;
        changed();
    }

    public void setX(float x) {
        settings.x = x;
        changed();
    }

    public void setY(float y) {
        settings.y = y;
        changed();
    }

    public void setWidth(float width) {
        settings.width = width;
        changed();
    }

    public void setFontSize(float fontSize) {
        settings.fontSize = fontSize;
        changed();
    }

    public void setAlpha(float alpha) {
        settings.alpha = alpha;
        changed();
    }

    /**
     * Every value back to its default; the on/off state stays.
     */
    public void reset() {
        // Kept before the clear, which wipes it, and because load would then set it back to false.
        boolean enabled = settings.enabled;
        // apply clears the in-memory values at once, so the load right after reads only defaults.
        preferences.edit().clear().apply();
        load();
        settings.enabled = enabled;
        // Saves the defaults together with the kept on/off state and refreshes the lyric, as any
        // setter does.
        changed();
    }
}
