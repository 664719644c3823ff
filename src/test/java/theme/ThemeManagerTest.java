/*
 * Tests ThemeManager against the "preference_theme" shared preferences, which are cleared before
 * each test. It covers colouring a view tree by tags and saving and reloading pure colour, picture
 * and dark themes. It also covers moving an old colour entry to the current form and keeping a
 * list of the user's own picture skins. Reloads go through a new ThemeManager rather than the
 * singleton, so they show what reached storage, not what the singleton holds in memory.
 */
package theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.model.theme.DarkTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.PureColorTheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.lb.library.ApplicationHolder;

import skin.Theme;

import host.FreshProcess;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
    /**
     * The application context reaches the same shared preferences the manager writes.
     */
    private Context context;

    @Before
    public void freshManager() throws Exception {
        // The manager is a process singleton; each test starts from the stored theme alone.
        FreshProcess.reset();
        context = ApplicationHolder.getInstance().getContext();
        // commit finishes the clear before any manager reads the file.
        context.getSharedPreferences("preference_theme", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** A second manager reads the theme back from what the first one stored. */
    private static Theme reloaded() {
        return new ThemeManager().getTheme();
    }

    /**
     * The tint is set to the same colour as the theme colour.
     */
    private static PureColorTheme pure(int start, int end, int color) {
        PureColorTheme theme = new PureColorTheme();
        theme.setStartColor(start);
        theme.setEndColor(end);
        theme.setColor(color);
        theme.setTint(color);
        return theme;
    }

    @Test
    public void applyingAThemeColoursTheViewTreeByTags() {
        PureColorTheme theme = pure(0xFF102030, 0xFF203040, 0xFFE91E63);
        Context ui = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(ui);
        root.setTag("activityBackgroundColor");
        TextView accent = new TextView(ui);
        accent.setTag("themeColor");
        FrameLayout inner = new FrameLayout(ui);
        TextView item = new TextView(ui);
        item.setTag("itemTextColor");
        TextView handled = new TextView(ui);
        handled.setTag("special");
        TextView extra = new TextView(ui);
        extra.setTag("itemTextExtraColor");
        View title = new View(ui);
        title.setTag("titleBackgroundColor");
        title.setBackgroundColor(0xFF00FF00);
        root.addView(accent);
        root.addView(inner);
        inner.addView(item);
        inner.addView(handled);
        inner.addView(extra);
        inner.addView(title);

        // The listener gets each tag first and returns true for the tags it styles itself.
        ThemeManager.getInstance().applyTheme(root, theme, (t, tag, view) -> {
            // The screen's own listener is asked first; its tags never reach the default styling.
            if ("special".equals(tag)) {
                ((TextView) view).setTextColor(t.getColor() & 0x80FFFFFF);
                return true;
            }
            return false;
        });

        // The "themeColor" tag takes the theme's colour as its text colour.
        assertEquals(0xFFE91E63, accent.getCurrentTextColor());
        assertEquals(theme.getItemTextColor(), item.getCurrentTextColor());
        assertEquals(theme.getItemTextExtraColor(), extra.getCurrentTextColor());
        // The item and extra colours differ, so the two checks above cannot pass with the colours
        // swapped.
        assertNotEquals(theme.getItemTextColor(), theme.getItemTextExtraColor());
        // 0xFFE91E63 & 0x80FFFFFF gives 0x80E91E63: the listener cut the alpha and the default
        // styling did not overwrite it.
        assertEquals(0x80E91E63, handled.getCurrentTextColor());
        // Only the presence of a background is checked on the activity background tag, not its
        // colour.
        assertTrue(root.getBackground() != null);
        // Outside the widget and sleep screens a title is see-through.
        assertEquals(0, ((ColorDrawable) title.getBackground()).getColor());
    }

    @Test
    public void pictureColourAndDarkThemesAreSavedAndReloaded() {
        // With the file cleared, the default theme is a picture theme.
        assertTrue(reloaded() instanceof PictureColorTheme);

        ThemeManager manager = ThemeManager.getInstance();
        manager.setTheme(pure(0xFF111111, 0xFF222222, 0xFF333333));
        PureColorTheme pure = (PureColorTheme) reloaded();
        assertEquals(0xFF111111, pure.getStartColor());
        assertEquals(0xFF222222, pure.getEndColor());
        assertEquals(0xFF333333, pure.getColor());

        PictureColorTheme picture = manager.createPictureTheme("/sdcard/Pictures/wall.jpg");
        picture.setBlurRadius(12);
        picture.setMaskColor(0x66000000);
        manager.setTheme(picture);
        PictureColorTheme loaded = (PictureColorTheme) reloaded();
        assertEquals("/sdcard/Pictures/wall.jpg", loaded.getPath());
        assertEquals(12, loaded.getBlurRadius());
        assertEquals(0x66000000, loaded.getMaskColor());

        manager.setDarkTheme(true);
        // The singleton switches to the dark theme at once, and the reload shows it was stored as
        // well.
        assertTrue(manager.getTheme() instanceof DarkTheme);
        assertTrue(reloaded() instanceof DarkTheme);

        // Leaving dark mode brings back the picture theme that was in use, with its settings.
        manager.setDarkTheme(false);
        // Idling the main looper before reloading lets any work that setDarkTheme(false) posted to
        // the main thread finish first.
        ShadowLooper.idleMainLooper();
        loaded = (PictureColorTheme) reloaded();
        assertFalse(loaded instanceof DarkTheme);
        assertEquals("/sdcard/Pictures/wall.jpg", loaded.getPath());
        assertEquals(12, loaded.getBlurRadius());
    }

    @Test
    public void legacyColourThemeIsMigratedOnce() {
        context.getSharedPreferences("preference_theme", Context.MODE_PRIVATE).edit()
                .putString("preference_color_theme", "{\"leftBottomColor\":-1,\"rightTopColor\":-16777216,\"themeColor\":-65536}")
                .commit();
        // The old entry's leftBottomColor, rightTopColor and themeColor become the start, end and
        // theme colours.
        PureColorTheme theme = (PureColorTheme) reloaded();
        assertEquals(-1, theme.getStartColor());
        assertEquals(-16777216, theme.getEndColor());
        assertEquals(-65536, theme.getColor());
        // The old key is deleted after it is read, so a later load does not convert it again.
        assertFalse(context.getSharedPreferences("preference_theme", Context.MODE_PRIVATE).contains("preference_color_theme"));
    }

    @Test
    public void ownPicturesAreKeptOnceAndRemovingTheOneInUseFallsBackToTheDefault() {
        ThemeManager manager = ThemeManager.getInstance();
        PictureColorTheme own = manager.createPictureTheme("/sdcard/Pictures/mine.jpg");
        manager.addSkin(own);
        // A second skin with the same path is not added again.
        manager.addSkin(manager.createPictureTheme("/sdcard/Pictures/mine.jpg"));
        manager.addSkin(manager.createPictureTheme("/sdcard/Pictures/other.jpg"));
        // Two skins remain from three adds, and the newest, other.jpg, comes first.
        assertEquals(2, new ThemeManager().getSkins().size());
        assertEquals("/sdcard/Pictures/other.jpg", ((PictureColorTheme) new ThemeManager().getSkins().get(0)).getPath());

        manager.setTheme(own);
        manager.removeSkin(own);
        assertEquals(1, new ThemeManager().getSkins().size());
        // Removing the skin in use also stores the default picture theme as the current one.
        assertEquals("skin/default_theme.webp", ((PictureColorTheme) reloaded()).getPath());
    }
}
