/*
 * Base for themed dialogs whose views are coloured by tag. applyThemeToView maps each tag to the
 * theme's text, secondary, tertiary, main, pressed or divider colour. It returns true for a tag it
 * handles and false otherwise. The whole content view is re-themed whenever the current music
 * changes. On a SkinChangedEvent, the content view's background is replaced with the new theme's
 * dialog background.
 */
package app.base;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.entity.Music;

import skin.Theme;
import theme.ThemeManager;

import util.ViewUtils;
import util.DrawableUtil;
import util.ColorUtil;

import theme.SkinChangedEvent;

public abstract class ThemedDialog extends BaseMusicDialog {
    @Override
    public void onMusicChanged(Music music) {
        // Goes through BaseMusicDialog.applyTheme, which does nothing while contentView is null.
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object obj, View view) {
        // A tag with the Color suffix and its plain form are treated alike. TextViews take the
        // colour as text colour and ImageViews as a tint; other views are left alone, but the tag
        // still counts as handled.
        if ("dialogTitleColor".equals(obj) || "dialogTitle".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if ("dialogMessageColor".equals(obj) || "dialogMessage".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSecondaryTextColor()));
            }
            return true;
        } else if (!"dialogMessageColor2".equals(obj)) {
            if ("dialogButton".equals(obj)) {
                // Buttons get the main theme colour for their text and a pressed-state background;
                // a view that is not a TextView is left unchanged.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(theme.getColor());
                    ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0, theme.getPressedColor()));
                }
                return true;
            } else if ("dialogBottomItemBackground".equals(obj)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(theme.getTextColor());
                    ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0, theme.getPressedColor()));
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(theme.getTextColor());
                }
                return true;
            } else if ("dialogItemBackground".equals(obj)) {
                ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0, theme.getPressedColor()));
                return true;
            } else if ("dialogDividerColor".equals(obj)) {
                // A ListView takes the colour as its item divider; any other view is filled with
                // it.
                if (view instanceof ListView) {
                    ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
                } else {
                    view.setBackgroundColor(theme.getDividerColor());
                }
                return true;
            } else if ("dialogItem".equals(obj)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(theme.getTextColor());
                } else if (view instanceof ImageView) {
                    ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
                }
                // Only clickable views get the pressed-state background.
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0, theme.getPressedColor()));
                }
                return true;
            } else if ("dialogSelectBox".equals(obj)) {
                if (view instanceof ImageView) {
                    // Tint lists come from ColorUtil.createColorStateList, with two colours for
                    // icons and three for the check box.
                    ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(theme.getTertiaryTextColor(), theme.getColor()));
                } else if (view instanceof AppCompatCheckBox) {
                    int textColor = theme.getTextColor();
                    int tertiaryTextColor = theme.getTertiaryTextColor();
                    AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) view;
                    CompoundButtonCompat.setButtonTintList(appCompatCheckBox, ColorUtil.createColorStateList(textColor, theme.getColor(), tertiaryTextColor));
                }
                return true;
            } else if ("dialogEditText".equals(obj)) {
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    editText.setTextColor(theme.getTextColor());
                    editText.setHintTextColor(theme.getSecondaryTextColor());
                    // Selected text is highlighted in the main colour at alpha 77 of 255, about
                    // 30% opacity.
                    editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getColor(), 77));
                    Drawable background = editText.getBackground();
                    // Only an existing background is tinted.
                    if (background != null) {
                        DrawableCompat.setTintList(DrawableCompat.wrap(background), ColorUtil.createColorStateList(theme.getTertiaryTextColor(), theme.getColor()));
                    }
                }
                return true;
            } else {
                // Unknown tags return false.
                return false;
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getTertiaryTextColor());
        } else if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTertiaryTextColor()));
        }
        return true;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getTheme().getDialogBackground();
    }

    @Override
    public void onEvent(Object obj) {
        // Only skin changes are handled here. The background comes from the event's theme rather
        // than from ThemeManager, and other views are not re-themed.
        if (obj instanceof SkinChangedEvent) {
            View view = this.contentView;
            if (view != null) {
                ViewUtils.setBackground(view, ((SkinChangedEvent) obj).getTheme().getDialogBackground());
            }
        }
    }
}
