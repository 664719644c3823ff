package skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The app theme: accent and tint colours, the text and surface colours derived from them, and the
 * drawables the screens draw behind their content. ThemeBase supplies the derived values.
 */
public interface Theme {

    /** Loads what the theme needs (bitmaps); false when it can't be used. */
    boolean prepare(Context context);

    boolean loadResources(Context context);

    /** 0 solid colour, 1 gradient, 2 picture, 99 dark. */
    int getType();

    int getThemeId();

    /** 1 asset, 2 file, 3 remote; 0 when the theme has no source. */
    int getSourceType();

    Object getSourceValue(int type);

    String getPath();

    /** The accent colour (the user may change it). */
    int getColor();

    void setColor(int color);

    /** The theme's own preset colour. */
    int getTint();

    boolean isCustom();

    boolean isDark();

    boolean isDarkTheme();

    boolean isNightMode();

    /** True for a light theme, whose text is dark. */
    boolean isLightText();

    boolean isLightStatusBar();

    boolean isLightNavigationBar();

    boolean hasPicture();

    boolean isPictureTheme();

    boolean isDefaultTheme();

    boolean isDynamic();

    boolean isSolidBackground();

    boolean shouldApplyTheme();

    int getTextColor();

    int getSecondaryTextColor();

    int getTertiaryTextColor();

    int getItemTextColor();

    int getItemTextExtraColor();

    int getHintColor();

    int getEditTextColor();

    int getIconColor();

    int getArrowColor();

    int getToolbarContentColor();

    int getForegroundColor();

    int getPressedColor();

    int getRippleColor();

    int getDividerColor();

    int getHighlightColor();

    int getIndicatorColor();

    int getShadowColor();

    int getFillColor();

    int getBackgroundColor();

    int getPanelColor();

    int getSecondaryColor();

    int getStartColor();

    int getEndColor();

    /** The artwork bitmap behind the pages while the skin follows the playing song, or null. */
    Bitmap getBackground();

    Drawable getPreviewDrawable();

    Drawable getTintedDrawable();

    Drawable getTitleBackground();

    Drawable getDialogBackground();

    Drawable getWindowBackground();

    Drawable getPopupDrawable();

    Drawable getCardDrawable();

    Drawable getDefaultCover();
}
