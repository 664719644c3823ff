/*
 * Adjusts playback speed and pitch with two seek bars and a row of four speed presets. Seek bar
 * positions are fractions of each bar's max, converted by SpeedPitchHelper to real values and sent
 * to the player; the same fractions drive the labels and the selected preset. Incoming speed/pitch
 * events move the bars back into line with the player unless the user is dragging that bar, and
 * the view is seeded from the current event when it is built.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.base.ThemedDialog;

import com.prisario.music.view.SeekBar;

import widget.SpeedPresetSelector;

import skin.Theme;

import util.ColorUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.MathUtils;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;
import player.SpeedPitchHelper;

public class TempoDialog extends ThemedDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private TextView pitchText;
    private TextView tempoText;
    private SpeedPresetSelector speedSelector;
    private SeekBar pitchSeekBar;
    private SeekBar tempoSeekBar;

    public static TempoDialog newInstance() {
        return new TempoDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, container, false);
        speedSelector = new SpeedPresetSelector();
        speedSelector.bind(view, R.id.popup_text_speed_1, R.id.popup_text_speed_2, R.id.popup_text_speed_3, R.id.popup_text_speed_4);
        // Maps the preset index to a tempo fraction: 0 → 0, 2 → 0.75, 3 → 1, and 1 or any other
        // value → 0.5. With a max of 20 those become progress 0, 15, 20 and 10.
        speedSelector.setOnItemClickListener((preset, value) -> {
            float progress;
            if (value == 0) {
                progress = 0.0f;
            } else if (value == 2) {
                progress = 0.75f;
            } else if (value == 3) {
                progress = 1.0f;
            } else {
                progress = 0.5f;
            }
            tempoSeekBar.setProgress((int) (tempoSeekBar.getMax() * progress));
            PlayerManager.getInstance().setSpeed(SpeedPitchHelper.toSpeed(progress), true);
            return true;
        });
        pitchText = view.findViewById(R.id.popup_text_pitch);
        tempoText = view.findViewById(R.id.popup_text_tempo);
        pitchSeekBar = view.findViewById(R.id.popup_seek_pitch);
        // Pitch spans 24 steps and tempo 20, so one tempo step is 0.05 of its range and one pitch
        // step 1/24.
        pitchSeekBar.setMax(24);
        pitchSeekBar.setOnSeekBarChangeListener(this);

        tempoSeekBar = view.findViewById(R.id.popup_seek_tempo);
        tempoSeekBar.setMax(20);
        tempoSeekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_tempo).setOnClickListener(this);
        // Called last, after both bars and the selector exist, so bars and labels start from the
        // player's current speed and pitch.
        onEvent(SpeedPitchHelper.getCurrentEvent());
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fraction of the bar's range, e.g. tempo progress 15 of 20 gives 0.75.
        float fraction = progress / (float) seekBar.getMax();
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            pitchText.setText(activity.getString(R.string.equalizer_pitch) + ": " + SpeedPitchHelper.formatPitch(fraction));
            // Only user drags reach the player; programmatic updates just refresh the label.
            if (fromUser) {
                PlayerManager.getInstance().setPitch(SpeedPitchHelper.toPitch(fraction), true);
            }
        } else {
            // Any bar other than the pitch bar is treated as tempo.
            tempoText.setText(activity.getString(R.string.equalizer_speed) + ": " + SpeedPitchHelper.formatSpeed(fraction) + " x");
            if (fromUser) {
                // A dragged value highlights the matching preset, or none when getSpeedIndex
                // returns -1, e.g. progress 11 of 20 (fraction 0.55).
                speedSelector.setSelectedIndex(getSpeedIndex(fraction));
                PlayerManager.getInstance().setSpeed(SpeedPitchHelper.toSpeed(fraction), true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps parent views from taking over the touch while a bar is dragged.
        requestDisallowIntercept(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        requestDisallowIntercept(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_refresh_tempo:
                // Resets pass 1.0 straight to the player rather than through toSpeed or toPitch.
                PlayerManager.getInstance().setSpeed(1.0f, true);
                break;
            case R.id.popup_refresh_pitch:
                PlayerManager.getInstance().setPitch(1.0f, true);
                break;
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View accentView) {
        // The seek bar thumb takes the theme color; preset items get text colors and a rounded 6
        // dp background that switch to the theme color when selected.
        if ("seekBar".equals(tag)) {
            ((SeekBar) accentView).setThumbColor(theme.getColor());
            return true;
        } else if ("speedItemText".equals(tag)) {
            ((TextView) accentView).setTextColor(ColorUtil.createColorStateList(theme.isLightText() ? 0xff999999 : 0xffffffff, 0xffffffff));

            int normal = theme.isLightText() ? 0x0d000000 : 0x0dffffff;
            int stroke = theme.isLightText() ? 0x26000000 : 0x33ffffff;
            float radius = DensityUtil.dp2px(accentView.getContext(), 6f);
            Drawable normalDrawable = DrawableUtil.createRoundDrawable(normal, stroke, radius);
            Drawable selectDrawable = DrawableUtil.createRoundDrawable(theme.getColor(), stroke, radius);
            accentView.setBackground(ColorUtil.createSelectedDrawable(normalDrawable, selectDrawable, null));
            return true;
        } else if ("speedItemDes".equals(tag)) {
            int normal = theme.isLightText() ? 0x4d000000 : 0x66ffffff;
            ((TextView) accentView).setTextColor(normal);
            return true;
        } else if ("dialogClose".equals(tag)) {
            // The close icon gets a translucent tint chosen by isLightText and an oval selector
            // using the pressed color.
            int normal = theme.isLightText() ? 0x33000000 : 0x4dffffff;
            ImageViewCompat.setImageTintList(((ImageView) accentView), ColorStateList.valueOf(normal));
            int pressed = theme.getPressedColor();
            accentView.setBackground(DrawableUtil.createOvalSelector(0, pressed));
            return true;
        }
        return super.applyThemeToView(theme, tag, accentView);
    }

    /**
     * Reverse of the preset mapping, compared with MathUtils.isEqual rather than ==. Returns -1
     * for any fraction that is not a preset.
     */
    private int getSpeedIndex(float fraction) {
        if (MathUtils.isEqual(fraction, 0.0f)) {
            return 0;
        } else if (MathUtils.isEqual(fraction, 0.5f)) {
            return 1;
        } else if (MathUtils.isEqual(fraction, 0.75f)) {
            return 2;
        } else if (MathUtils.isEqual(fraction, 1.0f)) {
            return 3;
        }
        return -1;
    }

    @Override
    public void onEvent(Object message) {
        super.onEvent(message);
        if (message instanceof SpeedPitchHelper.SpeedPitchEvent) {
            SpeedPitchHelper.SpeedPitchEvent speedPitchEvent = (SpeedPitchHelper.SpeedPitchEvent) message;
            // Skipped while the user holds the tempo bar so the event does not fight the drag. The
            // fraction is rounded to the nearest step, e.g. 0.52 × 20 = 10.4 → 10.
            if (speedPitchEvent.isSpeedChanged() && !tempoSeekBar.isPressed()) {
                int tempoProgress = Math.round(speedPitchEvent.getSpeedProgress() * tempoSeekBar.getMax());
                // For a zero result the label is refreshed directly, with fromUser false so
                // nothing is sent back to the player.
                if (tempoProgress == 0) {
                    tempoSeekBar.setProgress(0);
                    onProgressChanged(tempoSeekBar, 0, false);
                } else {
                    tempoSeekBar.setProgress(tempoProgress);
                }
                // The preset is matched on the event's exact fraction, not on the rounded bar
                // position.
                speedSelector.setSelectedIndex(getSpeedIndex(speedPitchEvent.getSpeedProgress()));
            }
            if (speedPitchEvent.isPitchChanged()) {
                // Returns from the whole method; nothing follows the pitch block, so the speed
                // update above is unaffected.
                if (pitchSeekBar.isPressed()) {
                    return;
                }
                // Example: a pitch fraction of 0.5 gives round(12.0) = 12 of 24.
                int pitchProgress = Math.round(speedPitchEvent.getPitchProgress() * pitchSeekBar.getMax());
                if (pitchProgress == 0) {
                    pitchSeekBar.setProgress(0);
                    onProgressChanged(pitchSeekBar, 0, false);
                } else {
                    pitchSeekBar.setProgress(pitchProgress);
                }
            }
        }
    }
}
