/*
 * Drives the equalizer screen: band sliders in a horizontal list, rotary knobs for bass,
 * virtualizer and left/right balance, volume and volume-boost seek bars, a reverb picker and
 * preset selection. User input is written to the EqualizerManager and EqualizerController
 * singletons. Changes made elsewhere come back through the EventBus handler onEqualizerChanged and
 * the controller's syncVolume callback. When a slider or knob starts tracking, the parent scroll
 * view and list are told not to intercept, and they are released when tracking stops. initView
 * registers both the EventBus subscription and the controller listener, and onDestroy removes
 * them.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;

import adapter.EqualizerAdapter2;

import app.common.ActionUtil;

import skin.Theme;
import theme.ThemeManager;

import helper.EventTracker;
import helper.TouchHelper;

import util.ClickUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

import task.TaskScheduler;

import org.greenrobot.eventbus.EventBus;

import player.EqualizerController;

import equalizer.EqualizerDialogs;
import equalizer.EqualizerManager;
import equalizer.EqualizerPopup;
import equalizer.EqualizerState;
import equalizer.ProgressConverter;

import effect.EffectSupport;

import org.greenrobot.eventbus.Subscribe;

public class ActivityEqualizer extends BaseActivity implements RotateStepBar.OnRotateChangedListener, SelectBox.OnSelectChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, EqualizerController.Listener {

    /**
     * The vertical scroll parent that must be kept from stealing drags on the seek bars and knobs.
     */
    private NestedScrollView scrollView;
    private SelectBox equalizerBox;
    private LinearLayout textParent;
    private ImageView icon;
    private TextView text;
    private RecyclerView recyclerView;
    private EqualizerAdapter2 adapter;
    private TextView reverbText;
    private RotateStepBar bassRotate, virtualRotate;
    private SeekBar volumeSeek;
    private SelectBox volumeBoostBox;
    private SeekBar volumeBoostSeek;
    private SelectBox balanceBox;
    private RotateStepBar leftRotate, rightRotate;
    private TextView volumeDes;
    private TextView volumeBoostDes;

    /**
     * Gets the first chance at every touch event in dispatchTouchEvent, and is bound to the enable
     * switch and the main control views.
     */
    private TouchHelper touchHelper;

    private void setInterceptTouch(boolean intercept) {
        // True stops the scroll view from intercepting the rest of the gesture, and false lets it
        // scroll again.
        scrollView.requestDisallowInterceptTouchEvent(intercept);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both the horizontal band list and the vertical scroll view are locked, so a diagonal
        // drag on a slider does not scroll either one.
        recyclerView.requestDisallowInterceptTouchEvent(true);
        setInterceptTouch(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Works as a fraction of the bar's own max, so bars with different ranges map to the same
        // 0..1 scale.
        float percentage = progress / (float) seekBar.getMax();
        // Only user drags write back to the manager. Progress set from code, as in syncVolume or
        // syncEffectState, only refreshes the labels, which avoids a feedback loop.
        if (fromUser) {
            if (seekBar == volumeSeek) {
                EqualizerController.getInstance().setVolume(percentage);
            } else if (seekBar == volumeBoostSeek) {
                EqualizerManager.getInstance().setVolumeBoost(percentage, true);
            } else {
                // Any seek bar other than the two volume bars is taken to be a band slider
                // carrying its band index under this tag. ProgressConverter turns the fraction
                // into the band level.
                int position = (int) seekBar.getTag(R.id.seek_bar_index);
                EqualizerManager.getInstance().getState().setBandValue(position, ProgressConverter.toLevel(percentage));
            }
        }
        // The labels always show a whole percent, whatever the bar's max. Example: progress 37 on
        // a max of 50 gives 0.74, shown as "74%".
        progress = Math.round(percentage * 100);
        if (seekBar == volumeSeek) {
            volumeDes.setText(progress + "%");
        } else if (seekBar == volumeBoostSeek) {
            volumeBoostDes.setText(progress + "%");
        }
        // The band's number is only redrawn when the list is idle and not in layout, because
        // RecyclerView rejects adapter updates during layout. The volume bars carry no index tag,
        // so they are skipped here.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.isComputingLayout()) {
            Object tag = seekBar.getTag(R.id.seek_bar_index);
            if (tag != null) {
                adapter.updateNumber((int) tag);
            }
        }
    }

    @Override
    public void syncVolume() {
        // Skipped while the user is holding the bar, so an outside update cannot yank the thumb
        // mid-drag. Example: volume 0.5 on a max of 100 gives progress 50, and the int cast
        // truncates any fraction.
        if (!volumeSeek.isPressed()) {
            volumeSeek.setProgress((int) (EqualizerController.getInstance().getVolume() * volumeSeek.getMax()));
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object object, View view) {
        return EventTracker.applyTheme(theme, object, view);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    public void showReverbName(int reverbIndex) {
        // reverbIndex must be a valid index into this string array, or the lookup throws.
        String[] reverbs = getResources().getStringArray(R.array.equalizer_free_verb);
        reverbText.setText(reverbs[reverbIndex]);
    }

    /**
     * Re-reads every effect value from the manager into the controls, such as after a reset. The
     * progress values are set from code, so onProgressChanged does not write them back.
     */
    public void syncEffectState() {
        adapter.notifyDataSetChanged();
        bassRotate.setProgress((int) (EqualizerManager.getInstance().getBass() * bassRotate.getMax()));
        virtualRotate.setProgress((int) (EqualizerManager.getInstance().getVirtualizer() * virtualRotate.getMax()));
        volumeBoostBox.setSelected(EqualizerManager.getInstance().isVolumeBoostEnabled());
        volumeBoostSeek.setProgress((int) (EqualizerManager.getInstance().getVolumeBoost() * volumeBoostSeek.getMax()));
        balanceBox.setSelected(EqualizerManager.getInstance().isBalanceEnabled());
        leftRotate.setProgress((int) (EqualizerManager.getInstance().getLeft() * leftRotate.getMax()));
        rightRotate.setProgress((int) (EqualizerManager.getInstance().getRight() * rightRotate.getMax()));
        showReverbName(EqualizerManager.getInstance().getReverbIndex());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the touch helper consumes the event, the normal view dispatch is skipped entirely.
        return touchHelper.handleTouch(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        findViewById(R.id.equalizer_back).setOnClickListener(this);
        findViewById(R.id.equalizer_reset).setOnClickListener(this);
        scrollView = findViewById(R.id.equalizer_scroll_view);
        equalizerBox = findViewById(R.id.equalizer_box);
        equalizerBox.setOnSelectChangedListener(this);
        textParent = findViewById(R.id.equalizer_text_parent);
        textParent.setOnClickListener(this);
        icon = findViewById(R.id.equalizer_icon);
        icon.setOnClickListener(this);
        text = findViewById(R.id.equalizer_text);
        ImageView menuType = findViewById(R.id.menu_equalizer_type);
        menuType.setOnClickListener(v -> {
            if (ClickUtil.canClick()) {
                // Only after the confirmation does the adapter get the new band count. A synthetic
                // change event then refreshes the screen for the new band layout.
                EqualizerDialogs.confirmThenRun(this, () -> {
                    adapter.setCount(ProgressConverter.getBandCount());
                    onEqualizerChanged(new EqualizerState.EqualizerChangedEvent(false, false, false, true));
                });
            }
        });
        // The band-type menu is hidden when EffectSupport.isSupported(1) is false.
        if (!EffectSupport.isSupported(1)) {
            menuType.setVisibility(View.GONE);
        }
        recyclerView = findViewById(R.id.equalizer_recycler);
        adapter = new EqualizerAdapter2(getLayoutInflater());
        // The band count must be set before the adapter is attached, so the first layout creates
        // the right number of sliders.
        adapter.setCount(ProgressConverter.getBandCount());
        adapter.setSeekBarListener(this);
        adapter.setEnabledState(EqualizerManager.getInstance().isEnabled());
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is set, so the smooth-scrolling manager attaches to a fully
        // configured list.
        layoutManager.attachToRecyclerView(recyclerView);
        reverbText = findViewById(R.id.equalizer_reverb);
        reverbText.setOnClickListener(this);
        showReverbName(EqualizerManager.getInstance().getReverbIndex());
        bassRotate = findViewById(R.id.equalizer_bass_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate = findViewById(R.id.equalizer_virtual_rotate);
        virtualRotate.setOnRotateChangedListener(this);
        bassRotate.setProgress((int) (EqualizerManager.getInstance().getBass() * bassRotate.getMax()));
        virtualRotate.setProgress((int) (EqualizerManager.getInstance().getVirtualizer() * virtualRotate.getMax()));
        volumeBoostBox = findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);
        volumeBoostSeek = findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostSeek.setOnSeekBarChangeListener(this);
        volumeBoostDes = findViewById(R.id.equalizer_volume_boost_progress_des);
        volumeSeek = findViewById(R.id.equalizer_volume_progress);
        volumeSeek.setOnSeekBarChangeListener(this);
        volumeDes = findViewById(R.id.equalizer_volume_progress_des);
        // The initial values are applied after the listeners are attached. onSelectChanged and
        // onProgressChanged only write back on user input, so these calls only sync dependent view
        // state and labels.
        volumeBoostBox.setSelected(EqualizerManager.getInstance().isVolumeBoostEnabled());
        volumeSeek.setProgress((int) (EqualizerController.getInstance().getVolume() * volumeSeek.getMax()));
        volumeBoostSeek.setProgress((int) (EqualizerManager.getInstance().getVolumeBoost() * volumeBoostSeek.getMax()));
        balanceBox = findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        leftRotate = findViewById(R.id.equalizer_left_rotate);
        leftRotate.setOnRotateChangedListener(this);
        rightRotate = findViewById(R.id.equalizer_right_rotate);
        rightRotate.setOnRotateChangedListener(this);
        balanceBox.setSelected(EqualizerManager.getInstance().isBalanceEnabled());
        leftRotate.setProgress((int) (EqualizerManager.getInstance().getLeft() * leftRotate.getMax()));
        rightRotate.setProgress((int) (EqualizerManager.getInstance().getRight() * rightRotate.getMax()));

        touchHelper = new TouchHelper(this);
        touchHelper.setSwitch(equalizerBox);
        touchHelper.bindViews(textParent, recyclerView, bassRotate,
                virtualRotate, reverbText);
        // Fills in the preset name, icon and enabled state once at start-up, before any EventBus
        // event can arrive.
        onEqualizerChanged(new EqualizerState.EqualizerChangedEvent(true, true, false, true));
        EventBus.getDefault().register(this);
        EqualizerController.getInstance().addListener(this);
        // ActionUtil runs only on a fresh launch, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            ActionUtil.onActivityCreated(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    public void onRotateTouchChanged(RotateStepBar rotateStepBar, boolean begin) {
        setInterceptTouch(begin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.equalizer_back -> onBackPressed();
            case R.id.equalizer_reverb -> {
                if (ClickUtil.canClick()) {
                    EqualizerDialogs.showReverbPicker(this, this::showReverbName);
                }
            }
            case R.id.equalizer_icon -> {
                // Preset index 0 is the unsaved state, so tapping the icon offers to save it. Any
                // other preset opens the preset popup instead.
                if (EqualizerManager.getInstance().getState().getPresetIndex() == 0) {
                    if (ClickUtil.canClick()) {
                        EqualizerDialogs.openSavePreset(this);
                    }
                } else {
                    new EqualizerPopup(this).show(textParent);
                }
            }
            case R.id.equalizer_text_parent -> new EqualizerPopup(this).show(textParent);
            case R.id.equalizer_reset -> {
                if (ClickUtil.canClick()) {
                    EqualizerDialogs.resetEqualizer(this);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EqualizerController.getInstance().removeListener(this);
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerState.EqualizerChangedEvent event) {
        EqualizerState state = EqualizerManager.getInstance().getState();
        if (event.isPresetChanged()) {
            text.setText(state.getPreset().getDisplayName(this));
            // The preset index is shifted down by one to index presetIcons. Example: preset 3 uses
            // presetIcons[2]. Preset 0 gives -1 and shows the save icon, to match the save action
            // in onClick. Indices past the array show the generic icon.
            int index = state.getPresetIndex() - 1;
            int resId;
            if (index >= 0 && index < EqualizerPopup.presetIcons.length) {
                resId = EqualizerPopup.presetIcons[index];
            } else if (index == -1) {
                resId = R.drawable.vector_equalizer_save;
            } else {
                resId = R.drawable.vector_effect_defined;
            }
            icon.setImageResource(resId);
        }
        // A controls change toggles the whole panel, including the adapter's sliders, the switch
        // and the parent groups, using the manager's current enabled flag.
        if (event.isControlsChanged()) {
            boolean enabled = EqualizerManager.getInstance().isEnabled();
            adapter.setEnabledState(enabled);
            equalizerBox.setSelected(enabled);
            ViewUtils.setEnabled(textParent, enabled);
            ViewUtils.setEnabled(findViewById(R.id.equalizer_seek_parent), enabled);
            ViewUtils.setEnabled(findViewById(R.id.equalizer_bass_parent), enabled);
            ViewUtils.setEnabled(findViewById(R.id.equalizer_reverb), enabled);
        }
        if (event.isAdapterChanged()) {
            if (adapter != null) {
                adapter.resetAnimation();
            }
        }
    }

    @Override
    public void onRotateChanged(final RotateStepBar rotateStepBar, final int progress) {
        // The value is applied 100 ms later under a fixed task key, not on every knob step. The
        // fraction is computed inside the task, against the knob's max at run time.
        TaskScheduler.postDelayed("onRotateChange", new Runnable() {
            @Override
            public void run() {
                float percentage = progress / (float) rotateStepBar.getMax();
                if (rotateStepBar == bassRotate) {
                    EqualizerManager.getInstance().setBass(percentage, true);
                } else if (rotateStepBar == virtualRotate) {
                    EqualizerManager.getInstance().setVirtualizer(percentage, true);
                } else if (rotateStepBar == leftRotate) {
                    // The left and right balance setters take only the fraction, unlike bass and
                    // virtualizer, which also pass true.
                    EqualizerManager.getInstance().setLeft(percentage);
                } else if (rotateStepBar == rightRotate) {
                    EqualizerManager.getInstance().setRight(percentage);
                }
            }
        }, 100);
    }

    @Override
    protected void onStartSync() {
        super.onStartSync();
        // Re-applies the current theme each time the activity syncs on start, so a theme change
        // made while it was in the background takes effect.
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
        if (equalizerBox == selectBox) {
            if (byUser) {
                EqualizerManager.getInstance().setEnabled(selected, true);
            }
        } else if (volumeBoostBox == selectBox) {
            volumeBoostSeek.setEnabled(selected);
            if (byUser) {
                EqualizerManager.getInstance().setVolumeBoostEnabled(selected, true);
            }
        } else if (balanceBox == selectBox) {
            leftRotate.setEnabled(selected);
            rightRotate.setEnabled(selected);
            // The balance labels are looked up on each change, not cached in fields.
            findViewById(R.id.equalizer_left_text).setEnabled(selected);
            findViewById(R.id.equalizer_right_text).setEnabled(selected);
            if (byUser) {
                EqualizerManager.getInstance().setBalanceEnabled(selected, true);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Mirrors onStartTrackingTouch, so the list and scroll view can intercept again once the
        // slider is released.
        recyclerView.requestDisallowInterceptTouchEvent(false);
        setInterceptTouch(false);
    }
}
