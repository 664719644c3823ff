/*
 * Edits how lyrics are shown: font size, auto-scroll, alignment, typeface style and the floating
 * desktop lyric, and displays the current track's lyric timing offset. Each control writes its
 * value to MusicPreferences and then calls PlayerManager.notifySettingsChanged with a
 * LyricSettings whose one true flag names the change, in the order size, color, auto-scroll,
 * align, style. onCreateContentView fills every control from the stored preferences and registers
 * with DesktopLyricManager, and onDestroy unregisters. show2 opens the dialog under the tag
 * "DialogLyricSetting", which updateTimestampError uses to find an open copy and switch its timing
 * row.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import app.base.ThemedDialog;

import com.prisario.base.activity.BActivity;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import app.common.MusicPreferences;

import desktop.DesktopLyricManager;

import event.LyricSettings;

import widget.SpeedPresetSelector;

import skin.Theme;
import skin.ThemeUtil;

import util.ColorUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.ToastUtil;
import util.ViewUtils;

import app.lyric.model.LyricInfo;

import permission.OverlayPermission;
import permission.PermissionCallback;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

/**
 * Acts as its own listener for the color picker, the size bar, clicks and DesktopLyricManager; the
 * view fields stay null until onCreateContentView runs.
 */
public class LyricSettingDialog extends ThemedDialog implements ColorSelectView.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, DesktopLyricManager.Listener {
    private View rootView;
    private SeekBar sizeSeekBar;
    private View deskSelectView;
    private TextView adjustTextView;

    /**
     * Returns true only for a non-null lyricInfo whose type is 5. If a dialog is open under the
     * tag, its rows are switched right away. Otherwise nothing is touched, and the caller can pass
     * the result to show2.
     */
    public static boolean updateTimestampError(BaseActivity baseActivity, LyricInfo lyricInfo) {
        boolean timestampError = lyricInfo != null && lyricInfo.getType() == 5;
        LyricSettingDialog lyricSettingDialog = (LyricSettingDialog) baseActivity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        if (lyricSettingDialog != null) {
            lyricSettingDialog.setAdjustSettingsVisible(timestampError);
        }
        return timestampError;
    }

    /**
     * The auto-scroll row and the adjust row are never shown together: true shows adjust and hides
     * auto-scroll, and false does the reverse. Before the view exists this does nothing.
     */
    private void setAdjustSettingsVisible(boolean visible) {
        View view = this.rootView;
        if (view != null) {
            ViewUtils.setVisible(view.findViewById(R.id.lyric_auto_scroll_layout), !visible);
            ViewUtils.setVisible(this.rootView.findViewById(R.id.lyric_adjust_settings), visible);
        }
    }

    /**
     * The offset is taken in milliseconds and shown in seconds: 1500 becomes "+1.5s", -250 becomes
     * "-0.25s", and 0 shows the normal-timing string. Negative numbers already carry their minus
     * sign, so only positive ones get a "+" added.
     */
    private void showOffsetText(int offset) {
        TextView textView = this.adjustTextView;
        if (textView != null) {
            if (offset == 0) {
                textView.setText(R.string.lrc_time_normal);
            } else if (offset < 0) {
                textView.setText((offset / 1000.0f) + "s");
            } else {
                textView.setText("+" + (offset / 1000.0f) + "s");
            }
        }
    }

    /**
     * Stores and broadcasts only when the size differs from the stored one, so a repeated value
     * sends no size-change notice.
     */
    private static void saveFontSize(int size) {
        if (size != MusicPreferences.getInstance().getLyricTextSize()) {
            MusicPreferences.getInstance().setLyricTextSize(size);
            PlayerManager.getInstance().notifySettingsChanged(new LyricSettings(true, false, false, false, false));
        }
    }

    /**
     * The flag travels in the arguments Bundle so a re-created dialog still has it;
     * onCreateContentView reads it back to pick the visible row.
     */
    public static void show2(BaseActivity baseActivity, boolean timestampError) {
        LyricSettingDialog lyricSettingDialog = new LyricSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("TimestampError", timestampError);
        lyricSettingDialog.setArguments(bundle);
        lyricSettingDialog.show(baseActivity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Paired with the false call in onStopTrackingTouch, so the request lasts exactly as long
        // as a drag on the size bar.
        requestDisallowIntercept(true);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Also called once from onCreateContentView with the current track, so the offset text is
        // filled before any change arrives.
        showOffsetText(music.getLyricOffset());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 to 8 maps to sizes 14 to 22, so progress 3 saves 17. Only changes reported as
        // user-made are saved here. The minus and plus buttons save on their own after calling
        // setProgress.
        if (fromUser) {
            saveFontSize(progress + 14);
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object obj, View view) {
        // Styles a view by the theme key passed in obj. Each known key returns true to mark the
        // view as handled, and any other key goes to the base class.
        if ("lyricSettingsSeek".equals(obj)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(theme.getBackgroundColor(), theme.getColor(), 8));
            seekBar.setThumbColor(theme.getColor());
            return true;
        } else if ("dialogSelectBox".equals(obj)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(ThemeUtil.getNormalTint(theme.getThemeId()), theme.getColor(), ThemeUtil.getDisabledTint(theme.getThemeId())));
            return true;
        } else if ("alignButton".equals(obj)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(ThemeUtil.getNormalTint(theme.getThemeId()), theme.getColor(), ThemeUtil.getDisabledTint(theme.getThemeId())));
            ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0, theme.getBackgroundColor()));
            return true;
        } else if ("typefaceButton".equals(obj)) {
            ((TextView) view).setTextColor(ColorUtil.createColorStateList(ThemeUtil.getNormalTint(theme.getThemeId()), theme.getColor(), ThemeUtil.getDisabledTint(theme.getThemeId())));
            ViewUtils.setBackground(view, DrawableUtil.createRoundSelector(0, theme.getBackgroundColor(), DensityUtil.dp2px(view.getContext(), 4.0f)));
            return true;
        } else if ("dialogSizeBtn".equals(obj)) {
            int primaryColor = theme.getColor();
            // An alpha of 102 out of 255 keeps about 40 percent of the primary color for the
            // second state.
            int pressedColor = ColorUtils.setAlphaComponent(primaryColor, 102);
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(primaryColor, pressedColor));
            return true;
        } else {
            return super.applyThemeToView(theme, obj, view);
        }
    }

    @Override
    public void onColorChanged(int color) {
        MusicPreferences.getInstance().setLyricColor(color);
        PlayerManager.getInstance().notifySettingsChanged(new LyricSettings(false, true, false, false, false));
    }

    @Override
    public void onClick(View view) {
        // The desktop row's selected state is not flipped here; it follows DesktopLyricManager
        // through onVisibilityChanged. Turning it on without overlay permission asks for
        // permission with request code 15 and stops, and onResume finishes the job once permission
        // exists.
        if (view.getId() == R.id.lyric_desk_select) {
            if (!view.isSelected()) {
                if (!OverlayPermission.hasPermission(getContext())) {
                    BActivity bActivity = this.activity;
                    OverlayPermission.requestPermission(bActivity, ((BMusicActivity) bActivity).getString(R.string.float_window_permission_tip), 15);
                    return;
                } else {
                    DesktopLyricManager.getInstance().setShowing(true);
                    return;
                }
            }
            DesktopLyricManager.getInstance().setShowing(false);
        } else if (view.getId() == R.id.lyric_adjust_settings) {
            // Dismisses first, then opens the follow-up dialog through the host fragment manager
            // rather than through this dialog.
            dismiss();
            LyricAdjustDialog.newInstance().show(getHostFragmentManager(), (String) null);
        } else if (view.getId() == R.id.lyric_feedback) {
            dismiss();
            LyricFeedbackDialog.newInstance().show(getHostFragmentManager(), (String) null);
        } else if (view.getId() == R.id.lyric_size_minus) {
            // For current progress p the new size is 14 + (p - 1) = 13 + p. From progress 3 (size
            // 17) this gives progress 2 and size 16. Nothing happens at progress 0.
            int progress = this.sizeSeekBar.getProgress();
            if (progress > 0) {
                this.sizeSeekBar.setProgress(progress - 1);
                saveFontSize(13 + progress);
            }
        } else if (view.getId() == R.id.lyric_size_plus) {
            // Same mapping upward: 14 + (p + 1) = p + 15. It stops at the bar's max of 8, which is
            // size 22.
            int progress = this.sizeSeekBar.getProgress();
            if (progress < this.sizeSeekBar.getMax()) {
                this.sizeSeekBar.setProgress(progress + 1);
                saveFontSize(progress + 15);
            }
        }
    }

    @Override
    public void onDestroy() {
        DesktopLyricManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same request code 15 as onClick, so returning from the overlay permission
        // request turns desktop lyrics on when the callback reports the permission granted.
        OverlayPermission.checkPermission(this.activity, 15, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    DesktopLyricManager.getInstance().setShowing(true);
                }
            }
        });
    }

    @Override
    public View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_lyric_setting, (ViewGroup) null);
        this.rootView = view;
        View minusView = view.findViewById(R.id.lyric_size_minus);
        ViewUtils.setPadding(minusView, DensityUtil.dp2px(this.activity, 8.0f));
        minusView.setOnClickListener(this);
        View plusView = this.rootView.findViewById(R.id.lyric_size_plus);
        ViewUtils.setPadding(plusView, DensityUtil.dp2px(this.activity, 6.0f));
        plusView.setOnClickListener(this);
        this.sizeSeekBar = (SeekBar) this.rootView.findViewById(R.id.lyric_seek_bar);
        // The bar has nine steps, 0 to 8, and holds the stored size minus 14; a stored 18 shows as
        // progress 4.
        int lyricTextSize = MusicPreferences.getInstance().getLyricTextSize();
        this.sizeSeekBar.setMax(8);
        this.sizeSeekBar.setProgress(lyricTextSize - 14);
        // Attached after setProgress, so filling in the initial value does not go through
        // onProgressChanged.
        this.sizeSeekBar.setOnSeekBarChangeListener(this);
        // The color picker is hidden. The feedback row is hidden the same way
        // further down.
        this.rootView.findViewById(R.id.lyric_color_layout).setVisibility(View.GONE);
        View deskSelect = this.rootView.findViewById(R.id.lyric_desk_select);
        this.deskSelectView = deskSelect;
        deskSelect.setOnClickListener(this);
        SelectBox selectBox = (SelectBox) this.rootView.findViewById(R.id.lyric_auto_scroll_select);
        // Auto-scroll defaults to off. Each change shows a toast, stores the flag and sends the
        // third LyricSettings flag.
        selectBox.setSelected(MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
        selectBox.setOnSelectChangedListener((box, fromUser, selected) -> {
            ToastUtil.show(LyricSettingDialog.this.activity, selected ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
            MusicPreferences.getInstance().putBoolean("lyric_auto_scroll", selected);
            PlayerManager.getInstance().notifySettingsChanged(new LyricSettings(false, false, true, false, false));
        });
        this.adjustTextView = (TextView) this.rootView.findViewById(R.id.lyric_adjust_text);
        this.rootView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
        this.rootView.findViewById(R.id.lyric_feedback).setVisibility(View.GONE);
        // The alignment and style selectors both bind to this one LinearLayout. Each is given the
        // theme key that applyThemeToView styles for its buttons.
        LinearLayout linearLayout = (LinearLayout) this.rootView.findViewById(R.id.lyric_align_layout);
        // Alignment defaults to index 1 and is stored as the chosen index; each change sends the
        // fourth flag, while style changes below send the fifth.
        int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
        SpeedPresetSelector alignSelector = new SpeedPresetSelector();
        alignSelector.bindTo(linearLayout, "alignButton");
        alignSelector.setSelectedIndex(align);
        alignSelector.setOnItemSelectedListener((itemView, index) -> {
            MusicPreferences.getInstance().putInt("lyric_align", index);
            PlayerManager.getInstance().notifySettingsChanged(new LyricSettings(false, false, false, true, false));
            return true;
        });
        int style = MusicPreferences.getInstance().getInt("lyric_style", 0);
        SpeedPresetSelector styleSelector = new SpeedPresetSelector();
        styleSelector.bindTo(linearLayout, "typefaceButton");
        styleSelector.setSelectedIndex(style);
        styleSelector.setOnItemSelectedListener((itemView, index) -> {
            MusicPreferences.getInstance().putInt("lyric_style", index);
            PlayerManager.getInstance().notifySettingsChanged(new LyricSettings(false, false, false, false, true));
            return true;
        });
        // Starts from the stored preference; later changes arrive through onVisibilityChanged.
        ViewUtils.setSelected(this.deskSelectView, MusicPreferences.getInstance().isShowDesktopLyrics());
        // Requires the arguments set by show2; the flag picks which of the two rows is visible.
        setAdjustSettingsVisible(getArguments().getBoolean("TimestampError"));
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        // Registered last, once every view field is set; onDestroy removes it.
        DesktopLyricManager.getInstance().addListener(this);
        return this.rootView;
    }

    @Override
    public void onStateChanged(boolean state) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        requestDisallowIntercept(false);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Keeps the desktop row's check mark in step with DesktopLyricManager; does nothing before
        // the view exists.
        View view = this.deskSelectView;
        if (view != null) {
            ViewUtils.setSelected(view, visible);
        }
    }
}
