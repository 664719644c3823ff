package helper;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.prisario.music.view.SeekBar;

import skin.Theme;
import util.DrawableUtil;

/**
 * Theme colours of the equalizer controls, picked by the view's theme tag.
 */
public final class EventTracker {

    /** Tag of the vertical band seek bars. */
    public static final String TAG_BAND_SEEK_BAR = "equalizerSeekBar_v";

    private EventTracker() {
    }

    /**
     * Colours the view for its tag. False for tags this class does not know, so the caller's
     * default handling applies.
     */
    public static boolean applyTheme(Theme theme, Object tag, View view) {
        if (theme == null || view == null) {
            return false;
        }
        if (TAG_BAND_SEEK_BAR.equals(tag) && view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            Drawable progress = DrawableUtil.createProgressDrawable(theme.isDark() ? 0x1A000000 : 0x33FFFFFF,
                    theme.getColor(), 1000);
            seekBar.setProgressDrawable(progress);
            seekBar.setThumbColor(theme.getColor());
            return true;
        }
        return false;
    }

    /**
     * Tags the view and colours it with the theme at once.
     */
    public static void track(Theme theme, String tag, View view) {
        view.setTag(tag);
        applyTheme(theme, tag, view);
    }
}
