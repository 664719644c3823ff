package lyric;

import android.view.Gravity;

/**
 * Settings of the status-bar lyric: on/off, shown while paused, clickable, colour, content (0 the
 * current line, 1 the song title with the line), gravity, and position, width, font size and
 * alpha as fractions 0..1. The manager changes this instance in place.
 */
public class LyricSettings {
    public static final int DEFAULT_COLOR = 0xFFFFFFFF;

    boolean enabled;
    boolean showPaused;
    boolean clickable;
    int color = DEFAULT_COLOR;
    int content;
    int gravity = Gravity.START;
    float x;
    float y;
    float width = 1f;
    float fontSize = 0.3f;
    float alpha = 1f;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowPaused() {
        return showPaused;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getColor() {
        return color;
    }

    public int getContent() {
        return content;
    }

    public int getGravity() {
        return gravity;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getAlpha() {
        return alpha;
    }
}
