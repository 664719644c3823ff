/*
 * Supplies defaults for most Theme queries. Subclasses supply getType, the colours, the tint, and
 * the preview, tinted, popup and card drawables. Text and surface colours pick one of two fixed
 * values from isLightText(). Many queries forward to another: hint, edit text, icon, arrow and
 * toolbar colours reuse the text colours, highlight and indicator reuse getColor(), and the dialog
 * and window backgrounds reuse the card and preview drawables.
 */
package skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.lb.library.ApplicationHolder;

import res.DrawableUtils;

import media.music.musicplayer.mp3player.R;

/**
 * Base of every theme. The text and surface colours follow isLightText(): dark text on light
 * themes, white text on the others. Subclasses give the colours, type and drawables.
 */
public abstract class ThemeBase implements Theme {
    /** The built-in picture that the default theme shows. */
    public static final String DEFAULT_PATH = "skin/default_theme.webp";

    @Override
    public boolean prepare(Context context) {
        // prepare() defaults to resource loading, which succeeds by default, so overriding
        // loadResources changes what prepare reports.
        return loadResources(context);
    }

    @Override
    public boolean loadResources(Context context) {
        return true;
    }

    @Override
    public int getThemeId() {
        // The id equals the type unless overridden, so themes of the same type share an id here.
        return getType();
    }

    @Override
    public int getSourceType() {
        return 0;
    }

    @Override
    public Object getSourceValue(int type) {
        return null;
    }

    @Override
    public String getPath() {
        return "";
    }

    @Override
    public boolean isCustom() {
        return false;
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public boolean isDarkTheme() {
        return isDark();
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    @Override
    public boolean isLightText() {
        // Defaults to false, so every derived colour below takes its non-light branch unless a
        // subclass overrides this.
        return false;
    }

    /**
     * The status and navigation bar lightness follow isLightText() unless overridden.
     */
    @Override
    public boolean isLightStatusBar() {
        return isLightText();
    }

    @Override
    public boolean isLightNavigationBar() {
        return isLightText();
    }

    @Override
    public boolean hasPicture() {
        return false;
    }

    @Override
    public boolean isPictureTheme() {
        return false;
    }

    @Override
    public boolean isDefaultTheme() {
        // The base getPath() is empty, so only a subclass whose path equals DEFAULT_PATH counts as
        // the default theme.
        return DEFAULT_PATH.equals(getPath());
    }

    @Override
    public boolean isDynamic() {
        // Dynamic exactly when getBackground() yields a bitmap; the base returns null, so this is
        // false unless a subclass provides one.
        return getBackground() != null;
    }

    @Override
    public boolean isSolidBackground() {
        // Type 0 is the solid colour type listed on Theme.getType().
        return getType() == 0;
    }

    @Override
    public boolean shouldApplyTheme() {
        return true;
    }

    @Override
    public int getTextColor() {
        // For the text colours, the light branch is black with partial alpha in the high byte, and
        // the other branch is white.
        return isLightText() ? 0xDE000000 : 0xFFFFFFFF;
    }

    @Override
    public int getSecondaryTextColor() {
        return isLightText() ? 0x8A000000 : 0xB3FFFFFF;
    }

    @Override
    public int getTertiaryTextColor() {
        return isLightText() ? 0x61000000 : 0x80FFFFFF;
    }

    @Override
    public int getItemTextColor() {
        // Item colours come from ThemeUtil, so list rows match the values ThemeUtil gives its
        // other callers.
        return ThemeUtil.getItemTextColor(isLightText());
    }

    @Override
    public int getItemTextExtraColor() {
        return ThemeUtil.getItemTextExtraColor(isLightText());
    }

    @Override
    public int getHintColor() {
        return getTertiaryTextColor();
    }

    @Override
    public int getEditTextColor() {
        return getTextColor();
    }

    @Override
    public int getIconColor() {
        return getTextColor();
    }

    @Override
    public int getArrowColor() {
        return getSecondaryTextColor();
    }

    @Override
    public int getToolbarContentColor() {
        return getTextColor();
    }

    @Override
    public int getForegroundColor() {
        return getTextColor();
    }

    @Override
    public int getPressedColor() {
        return isLightText() ? 0x1A000000 : 0x1AFFFFFF;
    }

    @Override
    public int getRippleColor() {
        return ThemeUtil.getItemRippleColor(isLightText());
    }

    @Override
    public int getDividerColor() {
        return isLightText() ? 0x1A000000 : 0x33FFFFFF;
    }

    @Override
    public int getHighlightColor() {
        return getColor();
    }

    @Override
    public int getIndicatorColor() {
        return getColor();
    }

    @Override
    public int getShadowColor() {
        return 0x26000000;
    }

    @Override
    public int getFillColor() {
        return isLightText() ? 0x0D000000 : 0x1AFFFFFF;
    }

    @Override
    public int getBackgroundColor() {
        return isLightText() ? 0x14000000 : 0x26FFFFFF;
    }

    /**
     * Unlike the other surface colours, both branches here are black; only the alpha differs.
     */
    @Override
    public int getPanelColor() {
        return isLightText() ? 0x1A000000 : 0x33000000;
    }

    @Override
    public int getSecondaryColor() {
        return isLightText() ? 0x1A000000 : 0x33FFFFFF;
    }

    @Override
    public int getStartColor() {
        return 0xFF4697C7;
    }

    @Override
    public int getEndColor() {
        return 0xFF0B3A61;
    }

    @Override
    public Bitmap getBackground() {
        return null;
    }

    @Override
    public Drawable getTitleBackground() {
        // Builds a new drawable on each call, filled with the shadow colour.
        return new ColorDrawable(getShadowColor());
    }

    @Override
    public Drawable getDialogBackground() {
        return getCardDrawable();
    }

    @Override
    public Drawable getWindowBackground() {
        return getPreviewDrawable();
    }

    @Override
    public Drawable getDefaultCover() {
        // Loaded through AppCompat with the application context, so vector resources work and no
        // activity is needed.
        return DrawableUtils.getDrawable(ApplicationHolder.getInstance().getApplication(), R.drawable.vector_default_music);
    }
}
