/*
 * Settings screen for the floating status-bar lyric: each preference row, seek bar and color
 * swatch writes straight through LyricSettingsManager, while the screen reads its starting state
 * from the LyricSettings object fetched in initView. Turning the feature on needs overlay
 * permission, so the enable toggle either asks for it or applies the change. onRestart and
 * onResume re-check that permission and switch the feature on or off to match. setLyricEnabled
 * keeps the other controls and the toolbar menu in step with the enable switch, and loadProgress
 * fills the seek bars and color list from the stored values.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;
import com.lb.library.ArrayUtil;

import adapter.ColorListAdapter;

import decoration.GridSpacingDecoration;

import dialog.DialogManager;
import dialog.AlertDialogUtil;
import dialog.ChoiceDialogUtils;

import java.util.ArrayList;
import java.util.List;

import lyric.LyricSettings;
import lyric.LyricSettingsManager;

import media.music.musicplayer.mp3player.R;

import permission.OverlayPermission;

import skin.Theme;
import theme.ThemeManager;

import app.common.DialogFactory;
import app.common.ToolbarStyler;

import util.ClickUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.StatusBarUtil;
import util.ViewUtils;

public class ActivityStatusBarLyrics extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private Toolbar toolbar;

    private ScrollView scrollView;
    private ViewGroup containerOne, containerTwo, containerThree;
    private PreferenceItemView enablePref;
    private PreferenceItemView showPausedPref;
    private PreferenceItemView clickablePref;
    private PreferenceItemView gravityPref;
    private PreferenceItemView contentPref;
    private SeekBar xSeek;
    private SeekBar ySeek;
    private SeekBar widthSeek;
    private SeekBar fontSizeSeek;
    private SeekBar alphaSeek;
    private RecyclerView colorList;
    private LinearLayoutManager layoutManager;
    private ColorListAdapter colorAdapter;

    /**
     * Swatch palette shared with the color adapter; slot 0 is overwritten in initView with the
     * current theme color before the adapter is built.
     */
    public static final int[] COLORS = {
            0xff0000ff, 0xff00c535, 0xff026fc4, 0xff3e6bff,
            0xff9153ff, 0xffe9a900, 0xfff33a00, 0xffff1181,
            0xffe30000, 0xff000000
    };

    /**
     * Read once in initView; handlers call setters on the manager and then re-read this object to
     * refresh the rows.
     */
    private LyricSettings settings;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityStatusBarLyrics.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view1 -> onBackPressed());
        toolbar.setOnMenuItemClickListener(item -> {
            // Reset only runs when ClickUtil allows the click, so repeated quick taps do not stack
            // confirmation dialogs.
            if (item.getItemId() == R.id.menu_reset && ClickUtil.canClick()) {
                showResetConfirm();
            }
            return false;
        });
        scrollView = findViewById(R.id.setting_scroll_view);

        settings = LyricSettingsManager.getInstance().getSettings();
        containerOne = findViewById(R.id.preference_sbar_lyric_container_1);
        containerTwo = findViewById(R.id.preference_sbar_lyric_container_2);
        containerThree = findViewById(R.id.preference_sbar_lyric_container_3);

        enablePref = findViewById(R.id.preference_sbar_lyric_enable);
        clickablePref = findViewById(R.id.preference_sbar_lyric_clickable);
        gravityPref = findViewById(R.id.preference_sbar_lyric_gravity);
        contentPref = findViewById(R.id.preference_sbar_lyric_content);
        showPausedPref = findViewById(R.id.preference_sbar_lyric_show_paused);
        showPausedPref.setSelected(settings.isShowPaused());
        // Flips the stored value, then sets the row's selected state from what settings reports
        // after the write.
        showPausedPref.setOnClickListener(v -> {
            LyricSettingsManager.getInstance().setShowPaused(!settings.isShowPaused());
            showPausedPref.setSelected(settings.isShowPaused());
        });
        clickablePref.setSelected(settings.isClickable());
        clickablePref.setOnClickListener(v -> {
            LyricSettingsManager.getInstance().setClickable(!settings.isClickable());
            clickablePref.setSelected(settings.isClickable());
        });
        enablePref.setOnClickListener(v -> {
            boolean enable = !settings.isEnabled();
            // Turning on without overlay permission starts a permission request instead and leaves
            // the setting unchanged; turning off never needs permission.
            if (enable && !OverlayPermission.hasPermission(this)) {
                if (ClickUtil.canClick()) {
                    String permissionTag = getResources().getString(R.string.float_window_permission_tip);
                    // The same request code is passed to OverlayPermission.checkPermission in
                    // onRestart, which finishes enabling once the user grants permission.
                    OverlayPermission.requestPermission(this, permissionTag, 12305);
                }
                return;
            }
            // The UI is updated first and then the change is stored.
            setLyricEnabled(enable);
            LyricSettingsManager.getInstance().setEnabled(enable);

        });
        clickablePref.setOnPreferenceChangedListener((view1, newValue) -> {
            LyricSettingsManager.getInstance().setClickable(newValue);
        });
        // Tips are set from the stored values here; the pickers refresh them again after each
        // choice.
        updateGravityTips(settings.getGravity());
        gravityPref.setOnClickListener(v -> {
            if (ClickUtil.canClick()) {
                showGravityPicker();
            }
        });
        updateContentTips(settings.getContent());
        contentPref.setOnClickListener(v -> {
            if (ClickUtil.canClick()) {
                showContentPicker();
            }
        });

        xSeek = findViewById(R.id.sbar_lyric_x_seek);
        // All five seek bars share this activity as listener; onProgressChanged tells them apart
        // by reference.
        xSeek.setOnSeekBarChangeListener(this);
        ySeek = findViewById(R.id.sbar_lyric_y_seek);
        ySeek.setOnSeekBarChangeListener(this);
        widthSeek = findViewById(R.id.sbar_lyric_width_seek);
        widthSeek.setOnSeekBarChangeListener(this);
        fontSizeSeek = findViewById(R.id.sbar_lyric_font_size_seek);
        fontSizeSeek.setOnSeekBarChangeListener(this);
        alphaSeek = findViewById(R.id.sbar_lyric_alpha_seek);
        alphaSeek.setOnSeekBarChangeListener(this);

        colorList = findViewById(R.id.sbar_lyric_color_list);
        // Horizontal, non-reversed list so the swatches scroll sideways in the order of COLORS.
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);

        // The first color follows the current theme.
        COLORS[0] = ThemeManager.getInstance().getTheme().getColor();
        colorAdapter = new ColorListAdapter(this, COLORS);
        colorList.setAdapter(colorAdapter);
        colorList.setHasFixedSize(true);
        // Adds 8dp spacing between swatches.
        colorList.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(this, 8), 0));
        colorAdapter.setOnColorClickListener((color, view1, position) -> {
            LyricSettingsManager.getInstance().setColor(color);
            colorAdapter.setSelectedColor(color);
        });

        // Runs after every control is found, since it enables or disables the child views and
        // toolbar items.
        setLyricEnabled(settings.isEnabled());
        loadProgress();
    }

    private void setLyricEnabled(boolean enable) {
        enablePref.setSelected(enable);
        // Every child of the first container is toggled except the enable switch itself, so the
        // feature can always be switched back on.
        for (int i = 0; i < containerOne.getChildCount(); i++) {
            View child = containerOne.getChildAt(i);
            if (child == enablePref) {
                continue;
            }
            ViewUtils.setEnabled(child, enable);
        }
        ViewUtils.setEnabled(containerTwo, enable);
        ViewUtils.setEnabled(containerThree, enable);
        // Toolbar menu items, including reset, are hidden while the feature is off.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setVisible(enable);
        }
        if (enable) {
            // Styling is reapplied when items become visible so they take the current theme
            // colors.
            ToolbarStyler.applyStyle(toolbar, ThemeManager.getInstance().getTheme());
        }
    }

    private void updateContentTips(int content) {
        // Content value 0 means lyric text; any other value shows the title tip.
        contentPref.setTips(content == 0 ? R.string.sbar_lyric_content_lyric : R.string.sbar_lyric_content_title);
    }

    private void updateGravityTips(int gravity) {
        // Only Gravity.CENTER shows the center tip; every other gravity value, including START |
        // CENTER_VERTICAL, shows left.
        gravityPref.setTips(gravity == Gravity.CENTER ? R.string.sbar_lyric_gravity_center : R.string.sbar_lyric_gravity_left);
    }

    /**
     * Stored values are fractions of each bar's maximum; for example an x of 0.25 on a bar with
     * max 100 gives progress 25.
     */
    private void loadProgress() {
        // These setProgress calls are not from the user, so onProgressChanged ignores them and
        // nothing is written back.
        xSeek.setProgress((int) (settings.getX() * xSeek.getMax()));
        ySeek.setProgress((int) (settings.getY() * ySeek.getMax()));
        widthSeek.setProgress((int) (settings.getWidth() * widthSeek.getMax()));
        fontSizeSeek.setProgress((int) (settings.getFontSize() * fontSizeSeek.getMax()));
        alphaSeek.setProgress((int) (settings.getAlpha() * alphaSeek.getMax()));

        colorAdapter.setSelectedColor(settings.getColor());
        // A color not found in COLORS is still marked selected in the adapter but the list is not
        // scrolled.
        int index = ArrayUtil.indexOf(COLORS, settings.getColor());
        if (index >= 0) {
            // Posting delays the scroll until the RecyclerView has been laid out, bringing the
            // selected swatch to the start of the row.
            colorList.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(index, 0);
                }
            });
        }
    }

    private void showContentPicker() {
        // List order is title then lyric, the reverse of the stored encoding where 0 is lyric.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.sbar_lyric_content_title));
        items.add(getString(R.string.sbar_lyric_content_lyric));
        ChoiceDialogUtils.Config builder = DialogFactory.createChoice(this);
        builder.title = getString(R.string.sbar_lyric_content);
        builder.items = items;
        // Maps stored content to list index: 0 (lyric) selects index 1, anything else selects
        // index 0 (title).
        builder.selectedIndex = (settings.getContent() == 0) ? 1 : 0;

        builder.onItemClickListener = (parent, view, position, id) -> {
            DialogManager.dismiss();
            // Inverse mapping: tapping index 1 (lyric) stores 0, tapping index 0 (title) stores 1.
            int result = (position == 1) ? 0 : 1;
            LyricSettingsManager.getInstance().setContent(result);
            updateContentTips(result);
        };

        ChoiceDialogUtils.show(this, builder);
    }

    private void showGravityPicker() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.sbar_lyric_gravity_left));
        items.add(getString(R.string.sbar_lyric_gravity_center));
        ChoiceDialogUtils.Config builder = DialogFactory.createChoice(this);
        builder.title = getString(R.string.sbar_lyric_gravity);
        builder.items = items;
        // Any gravity other than CENTER preselects the left entry.
        builder.selectedIndex = (settings.getGravity() == Gravity.CENTER) ? 1 : 0;

        builder.onItemClickListener = (parent, view, position, id) -> {
            DialogManager.dismiss();
            // Index 0 stores START | CENTER_VERTICAL and index 1 stores CENTER, matching the test
            // in updateGravityTips.
            int result = (position == 0) ? (Gravity.START | Gravity.CENTER_VERTICAL) : Gravity.CENTER;
            LyricSettingsManager.getInstance().setGravity(result);
            updateGravityTips(result);
        };

        ChoiceDialogUtils.show(this, builder);
    }

    private void showResetConfirm() {
        AlertDialogUtil.AlertDialogBuilder builder = DialogFactory.createBuilder(this);
        builder.title = getString(R.string.sbar_lyric_reset);
        builder.message = getString(R.string.sbar_lyric_reset_msg);
        builder.positiveText = getString(R.string.confirm);
        builder.negativeText = getString(R.string.cancel);

        builder.positiveListener = (dialog, which) -> {
            DialogManager.dismiss();
            // After the manager resets its values, loadProgress pushes them back into the seek
            // bars and color selection.
            LyricSettingsManager.getInstance().reset();
            loadProgress();
        };

        AlertDialogUtil.show(this, builder);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Guard for a configuration change arriving before initView has found the seek bar; only
        // the vertical position bar is reloaded here.
        if (ySeek != null) {
            ySeek.setProgress((int) (settings.getY() * ySeek.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the enclosing ScrollView from taking over the drag while a seek bar thumb is
        // moved.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Gives scrolling back to the ScrollView once the thumb is released.
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips programmatic changes such as those from loadProgress, so only user drags are
        // saved.
        if (!fromUser) {
            return;
        }

        // Progress becomes a fraction of the bar's range; for example progress 30 on a bar with
        // max 120 stores 0.25.
        float percent = progress * 1.0f / seekBar.getMax();
        if (seekBar == xSeek) {
            LyricSettingsManager.getInstance().setX(percent);
        } else if (seekBar == ySeek) {
            LyricSettingsManager.getInstance().setY(percent);
        } else if (seekBar == widthSeek) {
            LyricSettingsManager.getInstance().setWidth(percent);
        } else if (seekBar == fontSizeSeek) {
            LyricSettingsManager.getInstance().setFontSize(percent);
        } else if (seekBar == alphaSeek) {
            LyricSettingsManager.getInstance().setAlpha(percent);
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        // Tags mark views that need screen-specific theming; returning true tells the caller the
        // view was handled, and other tags fall through to the base class.
        if ("seekBar".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 3);
            int pgColor = theme.getColor();
            // Dark and light themes get different track colors, while the thumb and filled part
            // both use the theme's main color.
            int seekBackground = theme.isDark() ? 0x1A000000 : 0x26ffffff;
            ((SeekBar) view).setThumbColor(pgColor);
            ((SeekBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(seekBackground, pgColor, radius));
            return true;
        } else if ("settingContent".equals(tag)) {
            if (theme.isDark()) {
                view.setBackgroundColor(0xfff5f5f5);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            return true;
        } else if ("settingGroup".equals(tag)) {
            boolean isDark = theme.isDark();
            // Setting groups get a 6dp rounded background whose fill depends on whether the theme
            // is dark.
            int select = isDark ? Color.WHITE : 0x0fffffff;
            ViewUtils.setBackground(view, DrawableUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 6), select));
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the user returns from the system permission screen; if the
        // permission check reports success the feature is switched on in the UI and in storage.
        OverlayPermission.checkPermission(this, 12305, status -> {
            if (status) {
                setLyricEnabled(true);
                LyricSettingsManager.getInstance().setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onRestart, so a permission revoked outside the app turns an
        // enabled lyric off whenever the screen comes back.
        if (settings.isEnabled() && !OverlayPermission.hasPermission(this)) {
            // Turn the status bar lyric off when drawing overlays is not allowed.
            setLyricEnabled(false);
            LyricSettingsManager.getInstance().setEnabled(false);
        }
    }
}
