/*
 * Builds the header of the effect list in code and keeps it in step with the player's effect state
 * in both directions. The constructor lays out the views and ends with refresh, which reads the
 * volume from EqualizerController and the boost state, boost strength and master switch from
 * EqualizerManager into the widgets. User input goes back the other way: the two seek bars write
 * the volume or boost strength, the select box writes whether boost is on, and a tap on the switch
 * flips all effects. A MusicPlayEvent passed to onMusicPlayEvent redraws from the current state.
 */
package helper;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import equalizer.EqualizerManager;
import event.MusicPlayEvent;
import media.music.musicplayer.mp3player.R;
import player.EqualizerController;

/**
 * The header of the effect-group screen: the music volume, the volume boost with its strength,
 * and the switch of all sound effects. The effect rows below it come from the adapter.
 */
public class EffectGroupController implements SeekBar.OnSeekBarChangeListener, SelectBox.OnSelectChangedListener, View.OnClickListener {
    private final Activity activity;
    private final LinearLayout header;
    private final SeekBar volumeSeek;
    private final SeekBar boostSeek;
    private final SelectBox boostBox;
    private final TextView switchButton;

    /**
     * Views are added in display order: volume label and bar, the boost row with its box and
     * label, the boost bar, then the switch; refresh must come last because it touches every one
     * of these fields.
     */
    public EffectGroupController(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp(16);
        header.setPadding(padding, padding, padding, padding);

        header.addView(createText(R.string.player_effect_volume));
        volumeSeek = createSeek();
        header.addView(volumeSeek);

        LinearLayout boostRow = new LinearLayout(activity);
        boostRow.setOrientation(LinearLayout.HORIZONTAL);
        boostRow.setGravity(Gravity.CENTER_VERTICAL);
        boostBox = new SelectBox(activity);
        boostBox.setTag("groupSelectBox");
        boostBox.setOnSelectChangedListener(this);
        boostRow.addView(boostBox, new LinearLayout.LayoutParams(dp(32), dp(32)));
        TextView boostText = createText(R.string.player_effect_volume_boost);
        boostRow.addView(boostText);
        header.addView(boostRow);
        boostSeek = createSeek();
        header.addView(boostSeek);

        switchButton = new TextView(activity);
        switchButton.setTag("groupBoost");
        switchButton.setGravity(Gravity.CENTER);
        switchButton.setText(R.string.player_effect_switch);
        switchButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        switchButton.setOnClickListener(this);
        // The switch is 40dp tall, centred horizontally, 12dp below the boost bar, with 24dp of
        // side padding.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = dp(12);
        switchButton.setPadding(dp(24), 0, dp(24), 0);
        header.addView(switchButton, params);
        refresh();
    }

    /**
     * The cast truncates, so 36dp at a density of 2.625 gives 94.5 and becomes 94 pixels.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    private TextView createText(int res) {
        TextView textView = new TextView(activity);
        textView.setTag("groupEffectText");
        textView.setText(res);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(dp(4), dp(8), dp(4), dp(8));
        return textView;
    }

    private SeekBar createSeek() {
        SeekBar seekBar = new SeekBar(activity);
        seekBar.setTag("groupSeek");
        // A maximum of 100 makes progress a percentage; refresh and onProgressChanged both scale
        // by getMax, so they stay consistent if it changes.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36)));
        return seekBar;
    }

    /**
     * The header view, shown as the first row of the effect list.
     */
    public View getItems() {
        return header;
    }

    /**
     * Shows the current volume and effect values again.
     */
    public void refresh() {
        EqualizerManager manager = EqualizerManager.getInstance();
        // The volume fraction is scaled to the bar and truncated: 0.756 times 100 shows as 75.
        volumeSeek.setProgress((int) (EqualizerController.getInstance().getVolume() * volumeSeek.getMax()));
        boolean boost = manager.isVolumeBoostEnabled();
        boostBox.setSelected(boost);
        // The strength bar can only be dragged while boost is on; onSelectChanged keeps this in
        // step later.
        boostSeek.setEnabled(boost);
        boostSeek.setProgress((int) (manager.getVolumeBoost() * boostSeek.getMax()));
        switchButton.setSelected(manager.isEnabled());
    }

    public void onMusicPlayEvent(MusicPlayEvent event) {
        refresh();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are written to the player; progress changes reported as not from the
        // user stop here.
        if (!fromUser) {
            return;
        }
        // Progress 75 on a bar of 100 gives 0.75.
        float percentage = progress / (float) seekBar.getMax();
        if (seekBar == volumeSeek) {
            EqualizerController.getInstance().setVolume(percentage);
        } else if (seekBar == boostSeek) {
            EqualizerManager.getInstance().setVolumeBoost(percentage, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
        // The bar follows the box however it changed, but only a user change is stored, so
        // setSelected from refresh writes nothing back.
        boostSeek.setEnabled(selected);
        if (byUser) {
            EqualizerManager.getInstance().setVolumeBoostEnabled(selected, true);
        }
    }

    @Override
    public void onClick(View v) {
        // The new value is the manager's current state inverted, not the button's, so the two
        // cannot drift apart; the button then shows the value just set.
        boolean enabled = !EqualizerManager.getInstance().isEnabled();
        EqualizerManager.getInstance().setEnabled(enabled, true);
        switchButton.setSelected(enabled);
    }
}
