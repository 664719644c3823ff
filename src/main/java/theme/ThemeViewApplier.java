/*
 * Default ThemeChangeListener. It maps a view's String tag to theme colors and drawables, and
 * chooses what to set from the view's class. ThemeManager calls it for each tagged view it walks,
 * after any custom listener declines. Unknown tags and unsupported view classes are left
 * untouched, yet applyThemeToView reports true on every path. applyEditTextTheme themes an edit
 * field directly, without a tag.
 */
package theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerIndexBar;

import skin.Theme;
import skin.ThemeChangeListener;
import skin.ThemeUtil;

import util.ColorUtil;
import util.DrawableUtil;
import util.EditTextUtil;
import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

public class ThemeViewApplier implements ThemeChangeListener {
    /**
     * Reads the singleton's current theme at call time instead of taking a theme argument.
     */
    public static void applyEditTextTheme(EditText editText) {
        Theme currentTheme = ThemeManager.getInstance().getTheme();
        EditTextUtil.applyColors(editText, currentTheme.getEditTextColor(), currentTheme.getColor());
    }

    @Override
    public boolean applyThemeToView(Theme currentTheme, Object pTag, View view) {
        // 设置活动背景颜色
        if ("activityBackgroundColor".equals(pTag)) {
            ViewUtils.setBackground(view, currentTheme.getPreviewDrawable());
        } else if ("titleBackgroundColor".equals(pTag)) {
            // 设置标题背景颜色
            if (view.getId() == R.id.music_edit_layout) {
                ViewUtils.setBackground(view, currentTheme.getTitleBackground());
                return true;
            }
            Context context = view.getContext();
            if ((context instanceof ActivityWidget) || (context instanceof ActivitySleep)) {
                ViewUtils.setBackground(view, currentTheme.getTitleBackground());
            } else {
                ViewUtils.setBackground(view, new ColorDrawable(0));
            }
        } else if ("themeColor".equals(pTag)) {
            // The first matching class wins, so custom views are tested before ImageView and
            // TextView. Images get a LightingColorFilter that multiplies their channels by the
            // theme color. A view matching no class is left as is.
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(currentTheme.getColor());
            } else if (view instanceof PlayStateView) {
                ((PlayStateView) view).setColor(currentTheme.getColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(currentTheme.getColor(), 1));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(currentTheme.getColor());
            } else if (view instanceof RecyclerIndexBar) {
                ((RecyclerIndexBar) view).setColors(0x0DFFFFFF, 0x80FFFFFF, currentTheme.getColor());
            }
        } else if ("itemBackground".equals(pTag)) {
            ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0x00000000, currentTheme.getPressedColor()));
        } else if ("selectBox".equals(pTag)) {
            if (view instanceof ImageView) {
                ImageView ivCheck = (ImageView) view;
                // The tint list combines the extra text color, the theme color, and a select-box
                // color that depends on whether the theme uses light text.
                ImageViewCompat.setImageTintList(ivCheck, ColorUtil.createColorStateList(currentTheme.getItemTextExtraColor(),
                        currentTheme.getColor(), ThemeUtil.getSelectBoxColor(currentTheme.isLightText())));
            }
        } else if ("lyricView".equals(pTag)) {
            if (view instanceof LyricView) {
                LyricView lyricView = (LyricView) view;
                // 歌词视图
                lyricView.setCurrentTextColor(currentTheme.getColor());
                lyricView.setNormalTextColor(0x99FFFFFF);
            }
        } else if ("tabLayout".equals(pTag)) {
            if (view instanceof TabLayout) {
                // 设置 TabLayout 文本颜色和指示器颜色
                TabLayout tabLayout = (TabLayout) view;
                tabLayout.setTabTextColors(0xFFFFFFFF, currentTheme.getColor());
                tabLayout.setSelectedTabIndicatorColor(currentTheme.getColor());
            }
        } else if ("seekBar".equals(pTag)) {
            // SeekBar is tested first and also gets a thumb color; any other ProgressBar gets only
            // the progress drawable, with a different track color.
            if (view instanceof SeekBar) {
                // 播放进度条颜色
                SeekBar seekBar = (SeekBar) view;
                seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(0x80FFFFFF,
                        currentTheme.getColor(), 4));
                seekBar.setThumbColor(currentTheme.getColor());
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(0x1AFFFFFF, currentTheme.getColor(),
                        4));
            }
        } else if ("itemTextColor".equals(pTag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(currentTheme.getItemTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(currentTheme.getItemTextColor());
                // Only clickable icons also get the pressed-state background.
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0x00000000, currentTheme.getPressedColor()));
                }
            } else {
                // Views that are neither text nor image take the color as a flat background.
                view.setBackgroundColor(currentTheme.getItemTextColor());
            }
        } else if ("itemTextExtraColor".equals(pTag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(currentTheme.getItemTextExtraColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(currentTheme.getItemTextExtraColor());
            } else {
                view.setBackgroundColor(currentTheme.getItemTextExtraColor());
            }
        } else if ("loadingProgressBar".equals(pTag)) {
            if (view instanceof ProgressBar) {
                // 加载动画
                Drawable drawable = ((ProgressBar) view).getIndeterminateDrawable();
                // The spinner tint depends on whether the theme uses light text; a bar without an
                // indeterminate drawable is skipped.
                if (drawable != null) {
                    DrawableCompat.setTintList(drawable,
                            ColorStateList.valueOf(currentTheme.isLightText() ? -16777216 : -1));
                }
            }
        }
        return true;
    }
}
