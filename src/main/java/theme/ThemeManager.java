/*
 * Singleton theme store. It builds a dark, gradient or picture theme from stored preferences,
 * writes applied themes back, and keeps user skin pictures as one joined preference string.
 * Changes are pushed to every page, the player and every registered view. Views are themed by
 * walking their tree: each String-tagged view goes first to an optional listener, then to
 * ThemeViewApplier. Dark mode stores the previous type in theme_type_last and restores it
 * asynchronously through ThemeReapplyTask. Loader prepares the stored theme off the main thread,
 * then notifies listeners on it.
 */
package theme;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.model.theme.DarkTheme;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.PureColorTheme;

import app.base.Page;

import skin.Theme;
import skin.ThemeChangeListener;

import loader.LoadTask;
import loader.ResultCallback;
import loader.TaskManager;

import app.config.VersionConfigChecker;

import util.DebugConfig;
import util.ObjectUtil;

import themedata.ThemeDataLoader;
import themedata.ThemeDataParser;

import data.BackgroundExecutor;

import player.PlayerManager;

import storage.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import media.music.musicplayer.mp3player.R;

public class ThemeManager extends BaseThemeHolder {
    private static volatile ThemeManager instance;
    private static final Map themeCache = new HashMap();
    /**
     * Every theme preference below lives here; ThemeApplyRunnable also reads theme_type through
     * this field.
     */
    final PreferenceStore preferences = new PreferenceStore("preference_theme");
    private final ThemeViewApplier viewUpdater = new ThemeViewApplier();
    /**
     * Views themed again on every theme change. Each keeps its listener in a tag, so the listener
     * (often the screen holding the view) does not outlive the view.
     */
    private final Set<View> registeredViews = Collections.newSetFromMap(new WeakHashMap<>());
    private final Loader loader = new Loader();

    // 预设颜色数组
    public static final int[] PRESET_COLORS = new int[]{
            -12467, -13528577, -1146238, -7862, -1017613,
            -12918103, -43082, -11807503, -11692801, -2817798,
            -15019671, -555670, -29952, -10150146, -1101223
    };

    /**
     * Index 0 and 1 are the default start and end colors of a gradient theme; index 2 is the theme
     * color used when legacy settings lack one.
     */
    public static final int[] DEFAULT_COLORS = new int[]{
            -12150841,
            -16041375,
            -12467
    };

    @Override
    public ThemeChangeListener getThemeChangeListener() {
        return this.viewUpdater;
    }

    @Override
    public Theme createDefaultTheme() {
        // 内置主题
        PictureColorTheme defaultTheme = new PictureColorTheme();
        defaultTheme.setPath("skin/default_theme.webp");
        defaultTheme.setColor(-12467);
        // Tint follows the color, so the default theme reports the same value for both.
        defaultTheme.setTint(defaultTheme.getColor());
        return defaultTheme;
    }

    // 从存储中加载主题
    @Override
    protected Theme loadTheme() {
        // 检查并尝试从旧存储中恢复颜色主题
        String restoredColorTheme = this.preferences.getString("preference_color_theme", null);
        if (restoredColorTheme != null) {
            // The legacy JSON is moved into separate keys and removed, so this conversion happens
            // once.
            restoreColorTheme(restoredColorTheme);
        }

        // 默认主题类型 = 图片主题
        int themeType = this.preferences.getInt("theme_type", 2);
        DefaultColorTheme colorTheme;
        // 99 selects the dark theme, 1 and 0 a gradient built from start and end colors, and any
        // other value a picture theme.
        if (themeType == 99) {
            colorTheme = new DarkTheme();
        } else if (themeType == 1 || themeType == 0) {
            PureColorTheme pureColorTheme = new PureColorTheme();
            pureColorTheme.setStartColor(this.preferences.getInt("top_color", DEFAULT_COLORS[0]));
            pureColorTheme.setEndColor(this.preferences.getInt("bottom_color", DEFAULT_COLORS[1]));
            colorTheme = pureColorTheme;
        } else {
            PictureColorTheme pictureColorTheme = new PictureColorTheme();
            pictureColorTheme.setBlurRadius(this.preferences.getInt("theme_blur", 0));
            pictureColorTheme.setMaskColor(this.preferences.getInt("theme_overlay_color", 1291845632));
            colorTheme = pictureColorTheme;
        }
        // Path, color and tint are read for every type, so even a dark theme carries the stored
        // picture path.
        colorTheme.setPath(this.preferences.getString("picture_path", "skin/default_theme.webp"));
        colorTheme.setColor(this.preferences.getInt("theme_color", -12467));
        colorTheme.setTint(this.preferences.getInt("preset_theme_color", colorTheme.getColor()));
        // The bitmap already shown as background is carried into the new object, so reloading
        // keeps the artwork background that MusicThemeUpdater set.
        if (this.theme != null) {
            colorTheme.setBackground(((DefaultColorTheme) this.theme).getBackground());
        }
        return colorTheme;
    }

    @Override
    public void notifyListeners(Theme theme) {
        for (Page page : (List<Page>) PlayerManager.getInstance().getPages()) {
            if (page != null) {
                page.applyTheme(theme);
            }
        }
        PlayerManager.getInstance().refreshTheme();
        // A copy is iterated so views registered during theming do not disturb the loop; each view
        // is themed with the listener stored in its tag.
        for (View view : new ArrayList<>(registeredViews)) {
            applyTheme(view, theme, (ThemeChangeListener) view.getTag(R.id.theme_listener));
        }
    }

    @Override
    protected void onThemeApplied(Theme theme) {
        // The old theme's background moves to the new one before saving, so an explicit setTheme
        // keeps the artwork background.
        if (this.theme != null) {
            ((DefaultColorTheme) theme).setBackground(((DefaultColorTheme) this.theme).getBackground());
        }
        saveThemeToPreferences(theme);
    }

    public void addSkin(PictureColorTheme theme) {
        List skins = getSkins();
        // New skins go to the front. A skin already present keeps its place, but the list is still
        // saved and the event still posted.
        if (!skins.contains(theme)) {
            skins.add(0, theme);
        }
        saveSkinUris(skins);
    }

    public void cancelLoadThemes(Context context) {
        // The tag includes the context's hash, so only loads started with the same context are
        // cancelled.
        TaskManager.getInstance().cancel("loadThemes_" + context.hashCode());
    }

    public PictureColorTheme createPictureTheme(String path) {
        PictureColorTheme tmp = new PictureColorTheme();
        tmp.setTint(-12467);
        tmp.setColor(-12467);
        tmp.setPath(path);
        return tmp;
    }

    public void loadThemes(Context context, boolean fromRemote, ResultCallback resultCallback) {
        // Tagged per context so cancelLoadThemes can stop it; fetching, parsing and the version
        // check are delegated to the objects passed here.
        TaskManager.getInstance().execute(new LoadTask.Builder().setTag("loadThemes_" + context.hashCode())
                .setDataLoader(new ThemeDataLoader())
                .setDataParser(new ThemeDataParser())
                .setChecker(new VersionConfigChecker(632))
                .setFromRemote(fromRemote)
                .setCallback(resultCallback).build());
    }

    /**
     * Converts the legacy JSON color setting into the separate keys loadTheme reads. A malformed
     * string keeps type 1 and DEFAULT_COLORS. Either way, the legacy key is removed in the same
     * call.
     */
    private void restoreColorTheme(String value) {
        int leftBottomColor = DEFAULT_COLORS[0];
        int rightTopColor = DEFAULT_COLORS[1];
        int themeColor = DEFAULT_COLORS[2];
        int themeType = 1;
        try {
            JSONObject object = new JSONObject(value);
            themeType = object.optInt("type", 1);
            leftBottomColor = object.optInt("leftBottomColor", leftBottomColor);
            rightTopColor = object.optInt("rightTopColor", rightTopColor);
            themeColor = object.optInt("themeColor", themeColor);
        } catch (JSONException e) {
            DebugConfig.logError(getClass().getSimpleName(), e);
        }
        Map hashMap = new HashMap();
        hashMap.put("theme_type", themeType);
        hashMap.put("top_color", leftBottomColor);
        hashMap.put("bottom_color", rightTopColor);
        hashMap.put("theme_color", themeColor);
        this.preferences.putAllAndRemove(hashMap, "preference_color_theme");
    }

    public List getSkins() {
        List skins = new ArrayList();
        String skinUri = this.preferences.getString("skin_uris", null);
        if (!TextUtils.isEmpty(skinUri)) {
            // Paths are joined by && in one string. Only non-empty entries starting with / become
            // themes, each with a fixed color and tint. A new list is built each call, so callers
            // change a copy and must save it.
            for (String path : skinUri.split("&&")) {
                if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                    PictureColorTheme pictureColorTheme = new PictureColorTheme();
                    pictureColorTheme.setPath(path);
                    pictureColorTheme.setColor(-12467);
                    pictureColorTheme.setTint(-12467);
                    skins.add(pictureColorTheme);
                }
            }
        }
        return skins;
    }

    public void removeSkin(DefaultColorTheme theme) {
        List skins = getSkins();
        skins.remove(theme);
        saveSkinUris(skins);
        Theme currentTheme = getTheme();
        // Removing the applied skin goes through setTheme, which saves and notifies with the
        // default theme.
        if (ObjectUtil.isEqual(theme, currentTheme)) {
            setTheme((DefaultColorTheme) createDefaultTheme());
        } else if (currentTheme.isDarkTheme()
                && ObjectUtil.isEqual(theme.getPath(), this.preferences.getString("picture_path", null))) {
            ((DefaultColorTheme) currentTheme).setPath("skin/default_theme.webp");
            // In dark mode, removing the stored picture resets it to the default, so leaving dark
            // mode shows the default theme, with the current color kept.
            DefaultColorTheme defaultTheme = (DefaultColorTheme) createDefaultTheme();
            defaultTheme.setColor(currentTheme.getColor());
            saveThemeToPreferences(defaultTheme);
            // theme_type is written as 99 after saveThemeToPreferences overwrote it, so dark mode
            // stays on; leaving it later restores the default theme's type.
            this.preferences.putInt("theme_type", 99);
            this.preferences.putInt("theme_type_last", defaultTheme.getType());
        }
    }

    /**
     * Shared keys are written for every type. Types 1 and 0 add their gradient colors and type 2
     * adds blur and overlay; any other type writes only the shared keys. An empty path is stored
     * as the default picture. The casts require matching classes for these types.
     */
    private void saveThemeToPreferences(Theme theme) {
        Map hashMap = new HashMap();
        hashMap.put("theme_type", theme.getType());
        hashMap.put("theme_color", theme.getColor());
        hashMap.put("preset_theme_color", theme.getTint());
        String path = ((DefaultColorTheme) theme).getPath();
        hashMap.put("picture_path", ObjectUtil.isEmpty(path) ? "skin/default_theme.webp" : path);
        if (theme.getType() == 1 || theme.getType() == 0) {
            PureColorTheme pureColorTheme = (PureColorTheme) theme;
            hashMap.put("top_color", pureColorTheme.getStartColor());
            hashMap.put("bottom_color", pureColorTheme.getEndColor());
        } else if (theme.getType() == 2) {
            PictureColorTheme pictureColorTheme = (PictureColorTheme) theme;
            hashMap.put("theme_blur", pictureColorTheme.getBlurRadius());
            hashMap.put("theme_overlay_color", pictureColorTheme.getMaskColor());
        }
        this.preferences.putAll(hashMap);
    }

    public void replaceSkin(PictureColorTheme oldTheme, PictureColorTheme newTheme) {
        List skins = getSkins();
        PictureColorTheme findResult = (PictureColorTheme) com.lb.library.CollectionUtil.find(skins,
                object -> ObjectUtil.isEqual(((PictureColorTheme) object).getPath(), oldTheme.getPath()));
        if (findResult != null) {
            findResult.setPath(newTheme.getPath());
        } else {
            skins.add(newTheme);
        }
        saveSkinUris(skins);
    }

    private void saveSkinUris(List skins) {
        StringBuilder builder = new StringBuilder();
        // For example, [/a.jpg, /b.jpg] becomes /a.jpg&&/b.jpg. An empty list stores an empty
        // string, which getSkins reads as no skins.
        for (int i = 0; i < skins.size(); i++) {
            builder.append(((PictureColorTheme) skins.get(i)).getPath());
            if (i != skins.size() - 1) {
                builder.append("&&");
            }
        }
        this.preferences.putString("skin_uris", builder.toString());
        PlayerManager.getInstance().postEvent(new ThemeListChangedEvent());
    }

    public void setDarkTheme(boolean isDarkTheme) {
        DefaultColorTheme theme = (DefaultColorTheme) getTheme();
        // Entering dark mode applies at once on the calling thread. Leaving it restores the saved
        // type (1 if none) and prepares the theme in the background. Neither branch calls
        // onThemeApplied, and a call matching the current mode does nothing.
        if (isDarkTheme && !(theme instanceof DarkTheme)) {
            this.preferences.putInt("theme_type", 99);
            this.preferences.putInt("theme_type_last", theme.getType());
            applyTheme(loadTheme(), false, true);
        } else if (!isDarkTheme && (theme instanceof DarkTheme)) {
            this.preferences.putInt("theme_type", this.preferences.getInt("theme_type_last", 1));
            Theme loadedTheme = loadTheme();
            BackgroundExecutor.execute(new ThemeReapplyTask(this, loadedTheme));
        }
    }

    public void setThemeColor(int i) {
        Theme theme = getTheme();
        Map hashMap = new HashMap();
        // use_accent_color records whether the new color differs from the tint. The same theme
        // object is then changed in place and re-notified without onThemeApplied.
        hashMap.put("use_accent_color", i != theme.getTint());
        hashMap.put("theme_color", i);
        this.preferences.putAll(hashMap);
        theme.setColor(i);
        applyTheme(theme, false, true);
    }

    public static ThemeManager getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /** The theme store; the manager is its own store. */
    public ThemeManager getThemeStore() {
        return this;
    }

    public ThemeManager getThemeRepository() {
        return this;
    }

    public ThemeManager getThemeManager() {
        return this;
    }

    public Loader getLoader() {
        return loader;
    }

    /** Themes the view tree with the current theme and the default handling. */
    public void applyTheme(View view) {
        applyTheme(view, getTheme(), null);
    }

    /** Themes the view tree with the current theme; the listener gets each tagged view first. */
    public void applyCurrentTheme(View view, ThemeChangeListener listener) {
        applyTheme(view, getTheme(), listener);
    }

    /**
     * Themes the view and its descendants. For every view with a String tag the listener is asked
     * first; when it does not handle the view (or there is none), the default handling runs.
     */
    public void applyTheme(View view, Theme theme, ThemeChangeListener listener) {
        if (view == null || theme == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof String) {
            if (listener == null || !listener.applyThemeToView(theme, tag, view)) {
                getThemeChangeListener().applyThemeToView(theme, tag, view);
            }
        }
        // Children receive the same listener, so one call covers the whole subtree. Views with
        // other or no tags are not themed, but their children are still visited.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), theme, listener);
            }
        }
    }

    /** Tags the single view and themes it in the given style. */
    public void applyTheme(View view, DialogStyle style, String tag) {
        if (view == null) {
            return;
        }
        view.setTag(tag);
        Theme theme = getTheme();
        // Only this one view is themed. The style is asked first and must not be null.
        if (!style.applyThemeToView(theme, tag, view)) {
            getThemeChangeListener().applyThemeToView(theme, tag, view);
        }
    }

    /** Themes the view tree now and again on every later theme change. */
    public void registerView(View view) {
        registerView(view, null);
    }

    public void registerView(View view, ThemeChangeListener listener) {
        if (view == null) {
            return;
        }
        // Registering again replaces the stored listener; a null listener clears it.
        view.setTag(R.id.theme_listener, listener);
        registeredViews.add(view);
        applyTheme(view, getTheme(), listener);
    }

    /**
     * Loads the stored theme and its pictures off the main thread, then shows it on every page.
     */
    public class Loader {

        public void load(Context context) {
            // The application context keeps the background task from holding an activity.
            // checkTheme may fall back to the default theme, and listeners then get whichever
            // theme results.
            Context appContext = context.getApplicationContext();
            BackgroundExecutor.execute(() -> {
                checkTheme(appContext);
                util.MainHandler.getInstance().post(() -> notifyListeners(getTheme()));
            });
        }
    }
}
