/*
 * Lets the user choose a sleep timer of 10, 20, 30, 60 or 90 minutes, off, or a custom minute
 * count, and what happens when it ends. Taps and custom text only change local fields and flags.
 * Nothing is started or cancelled until back is pressed, where applySleepTimer starts, cancels or
 * leaves the SleepTimer and then closes the screen. The activity also listens to SleepTimer so
 * that a timer turning off while the screen is open resets the selection. The end action and the
 * after-play option are written to MusicPreferences straight away.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;
import com.lb.library.AndroidUtil;

import util.ClickUtil;
import util.EditTextUtil;
import util.ObjectUtil;
import util.ToastUtil;
import util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import media.music.musicplayer.mp3player.R;

import dialog.DialogManager;
import dialog.ChoiceDialogUtils;

import app.common.DialogFactory;
import app.common.MusicPreferences;

import player.SleepTimer;
import player.PlayerManager;

import timer.SleepFinishCallback;

public class ActivitySleep extends BaseActivity implements View.OnClickListener, TextWatcher, SleepTimer.Listener {
    private EditText customEdit;
    /**
     * Minutes for the preset choices, with 0 meaning off. While the custom item is selected, the
     * value actually applied is read from customEdit instead.
     */
    private int sleepMinutes;
    private ImageView closeCheck;
    private ImageView tenMinuteCheck;
    private ImageView twentyMinuteCheck;
    private ImageView thirtyMinuteCheck;
    private ImageView sixtyMinuteCheck;
    private ImageView ninetyMinuteCheck;
    private ImageView customCheck;
    private SelectBox operationSelect;
    private TextView operationText;
    /**
     * Set by any selection or text change and cleared when the timer turns off by itself.
     * applySleepTimer touches the timer only when this is true, so leaving without a change keeps
     * a running timer as it is.
     */
    private boolean timerChanged;
    /**
     * Makes exactly one following onTimerChanged call return without doing anything.
     */
    private boolean ignoreNextCallback;

    /**
     * Clears all seven checks. Every caller then selects one, so exactly one check stays selected.
     */
    private void resetSelection() {
        this.closeCheck.setSelected(false);
        this.tenMinuteCheck.setSelected(false);
        this.twentyMinuteCheck.setSelected(false);
        this.thirtyMinuteCheck.setSelected(false);
        this.sixtyMinuteCheck.setSelected(false);
        this.ninetyMinuteCheck.setSelected(false);
        this.customCheck.setSelected(false);
    }

    private void applySleepTimer() {
        if (this.timerChanged) {
            int minutes;
            // A custom value must be greater than 0. Otherwise a toast is shown and the method
            // returns before AndroidUtil.end, so the screen stays open for correction. A valid
            // value is saved as "sleep_time" to prefill the field next time.
            if (this.customCheck.isSelected()) {
                minutes = ObjectUtil.parseInt(EditTextUtil.getText(this.customEdit, false), -1);
                if (minutes > 0) {
                    MusicPreferences.getInstance().putInt("sleep_time", minutes);
                } else {
                    ToastUtil.show(this, R.string.input_error);
                    return;
                }
            } else {
                minutes = this.sleepMinutes;
            }
            // Reaching 0 requires the off choice, because a custom value of 0 returns above. For
            // example, the 30 choice starts a 30 minute timer with a SleepFinishCallback.
            if (minutes == 0) {
                SleepTimer.getInstance().cancel();
                ToastUtil.show(this, R.string.sleep_timer_canceled);
            } else {
                SleepTimer.getInstance().start(this, minutes, TimeUnit.MINUTES, new SleepFinishCallback());
            }
        }
        // Reached when nothing was changed or after the timer was applied; this is the only path
        // by which back closes the screen.
        AndroidUtil.end(this);
    }

    private void updateSelection() {
        resetSelection();
        // Any value of 0 or less counts as off. A value that matches no preset, such as 45, falls
        // through to the custom item.
        if (this.sleepMinutes <= 0) {
            this.closeCheck.setSelected(true);
            return;
        }
        if (this.sleepMinutes == 10) {
            this.tenMinuteCheck.setSelected(true);
            return;
        }
        if (this.sleepMinutes == 20) {
            this.twentyMinuteCheck.setSelected(true);
            return;
        }
        if (this.sleepMinutes == 30) {
            this.thirtyMinuteCheck.setSelected(true);
            return;
        }
        if (this.sleepMinutes == 60) {
            this.sixtyMinuteCheck.setSelected(true);
            return;
        }
        if (this.sleepMinutes == 90) {
            this.ninetyMinuteCheck.setSelected(true);
            return;
        }
        this.customCheck.setSelected(true);
    }

    private void updateOperationText() {
        // A stored value of 0 shows stopping playback and any other value shows exiting the
        // player. The dialog stores the clicked position, so positions 0 and 1 line up with those
        // two strings.
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            this.operationText.setText(R.string.sleep_stop_playing);
        } else {
            this.operationText.setText(R.string.sleep_exit_player);
        }
    }

    private void selectCustomItem() {
        resetSelection();
        this.customCheck.setSelected(true);
    }

    private void showOperationDialog() {
        List list = new ArrayList(2);
        list.add(getString(R.string.sleep_stop_playing));
        list.add(getString(R.string.sleep_exit_player));
        ChoiceDialogUtils.Config builder = DialogFactory.createChoice(this);
        builder.items = list;
        builder.selectedIndex = MusicPreferences.getInstance().getAfterTimerOperation();
        builder.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                DialogManager.dismiss();
                MusicPreferences.getInstance().setAfterTimerOperation(position);
                ActivitySleep.this.updateOperationText();
                // Set before refresh() so that the next onTimerChanged, whatever triggers it,
                // returns without resetting the selection.
                ActivitySleep.this.ignoreNextCallback = true;
                SleepTimer.getInstance().refresh();
            }
        };
        ChoiceDialogUtils.show(this, builder);
    }

    @Override
    public void onTimerChanged(int mode, long time) {
        if (this.ignoreNextCallback) {
            this.ignoreNextCallback = false;
            return;
        }
        // Only the off mode is handled. The screen switches to off and clears timerChanged, so a
        // later back press does not restart the timer.
        if (mode == SleepTimer.MODE_OFF) {
            this.sleepMinutes = 0;
            this.timerChanged = false;
            updateSelection();
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Read before updateSelection so the selected preset or custom item matches the running
        // timer.
        this.sleepMinutes = SleepTimer.getInstance().getMinutes();
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySleep.this.onBackPressed();
            }
        });
        View closeItem = findViewById(R.id.sleep_item_close);
        this.closeCheck = closeItem.findViewById(R.id.sleep_item_close_check);
        closeItem.setOnClickListener(this);
        View item10 = findViewById(R.id.sleep_item_10);
        this.tenMinuteCheck = item10.findViewById(R.id.sleep_item_10_check);
        item10.setOnClickListener(this);
        View item20 = findViewById(R.id.sleep_item_20);
        this.twentyMinuteCheck = item20.findViewById(R.id.sleep_item_20_check);
        item20.setOnClickListener(this);
        View item30 = findViewById(R.id.sleep_item_30);
        this.thirtyMinuteCheck = item30.findViewById(R.id.sleep_item_30_check);
        item30.setOnClickListener(this);
        View item60 = findViewById(R.id.sleep_item_60);
        this.sixtyMinuteCheck = item60.findViewById(R.id.sleep_item_60_check);
        item60.setOnClickListener(this);
        View item90 = findViewById(R.id.sleep_item_90);
        this.ninetyMinuteCheck = item90.findViewById(R.id.sleep_item_90_check);
        item90.setOnClickListener(this);
        View customItem = findViewById(R.id.sleep_item_custom);
        this.customCheck = customItem.findViewById(R.id.sleep_item_custom_check);
        this.customEdit = customItem.findViewById(R.id.sleep_item_custom_edit);
        this.customEdit.setOnEditorActionListener((textView, actionId, event) -> {
            // On the done action a positive value is saved as "sleep_time" at once. Returning
            // false leaves the action to default handling. The timer itself is still only applied
            // on back.
            if (actionId == 6) { // EditorInfo.IME_ACTION_DONE
                int minutes = ObjectUtil.parseInt(EditTextUtil.getText(this.customEdit, false), -1);
                if (minutes > 0) {
                    MusicPreferences.getInstance().putInt("sleep_time", minutes);
                }
                return false;
            }
            return false;
        });

        customItem.setOnClickListener(this);
        updateSelection();
        // A custom item selected at start means the running timer's length matches no preset, so
        // that length is shown. Otherwise the last saved custom value is shown, or 15 if none was
        // saved.
        if (this.customCheck.isSelected()) {
            this.customEdit.setText(String.valueOf(this.sleepMinutes));
        } else {
            this.customEdit.setText(String.valueOf(MusicPreferences.getInstance().getInt("sleep_time", 15)));
        }
        // Registered after setText so that filling the field above neither selects the custom item
        // nor sets timerChanged.
        this.customEdit.addTextChangedListener(this);
        // At most 4 digits, so a custom value can be no more than 9999 minutes.
        EditTextUtil.setMaxLength(this.customEdit, 4);
        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        this.operationText = findViewById(R.id.sleep_item_operation_text);
        this.operationSelect = findViewById(R.id.sleep_item_operation_select);
        this.operationSelect.setOnClickListener(this);
        updateOperationText();
        this.operationSelect.setSelected(MusicPreferences.getInstance().isTimerAfterPlay());
        // Paired with removeListener in onDestroy.
        SleepTimer.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    public void onBackPressed() {
        applySleepTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sleep_item_10:
                this.timerChanged = true;
                this.sleepMinutes = 10;
                updateSelection();
                return;
            case R.id.sleep_item_20:
                this.timerChanged = true;
                this.sleepMinutes = 20;
                updateSelection();
                return;
            case R.id.sleep_item_30:
                this.timerChanged = true;
                this.sleepMinutes = 30;
                updateSelection();
                return;
            case R.id.sleep_item_60:
                this.timerChanged = true;
                this.sleepMinutes = 60;
                updateSelection();
                return;
            case R.id.sleep_item_90:
                this.timerChanged = true;
                this.sleepMinutes = 90;
                updateSelection();
                return;
            case R.id.sleep_item_close:
                this.timerChanged = true;
                this.sleepMinutes = 0;
                updateSelection();
                return;
            // sleepMinutes is left unchanged here, because the custom value is read from
            // customEdit when back is pressed.
            case R.id.sleep_item_custom:
                this.timerChanged = true;
                selectCustomItem();
                return;
            case R.id.sleep_item_operation_1:
                // The dialog opens only when ClickUtil.canClick allows it; otherwise the tap is
                // ignored.
                if (ClickUtil.canClick()) {
                    showOperationDialog();
                    return;
                }
                return;
            case R.id.sleep_item_operation_2:
            case R.id.sleep_item_operation_select:
                // The row and the switch toggle the same stored option.
                // PlayerManager.refreshSleepOption is called only when the option is turned off.
                boolean selected = !this.operationSelect.isSelected();
                this.operationSelect.setSelected(selected);
                MusicPreferences.getInstance().setTimerAfterPlay(selected);
                if (selected) {
                    return;
                }
                PlayerManager.getInstance().refreshSleepOption();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the timer no longer calls back into an activity that
        // is being torn down.
        SleepTimer.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit, deletion included, selects the custom item and marks the timer as changed.
        selectCustomItem();
        if (!this.timerChanged) {
            this.timerChanged = true;
        }
    }
}
