/*
 * Edits two ReplayGain preamp values in decibels, one for tracks that have gain tags and one for
 * tracks that don't. Each sits on a seek bar spread linearly over -15 to +15 dB. onCreateView
 * places both bars from the stored floats, and onProgressChanged keeps their labels current. OK
 * stores both values and pushes them to the player's AudioProcessor, while reset only recenters
 * the bars and nothing is saved until OK.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialogFragment;

import com.prisario.music.view.SeekBar;

import app.common.MusicPreferences;

import audio.AudioProcessor;

import skin.Theme;

import util.DrawableUtil;

import java.util.HashMap;
import java.util.Map;

import util.MathUtils;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

public class ReplayGainDialog extends BaseDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar withoutTagSeek;
    private SeekBar withTagSeek;
    private TextView withoutTagText;
    private TextView withTagText;

    /**
     * Maps the bar position onto -15..+15 dB without rounding. On a bar whose max is 60, progress
     * 40 gives -15 + 30 × 40/60 = +5 dB.
     */
    private float progressToDb(SeekBar seekBar) {
        return MathUtils.lerp(-15.0f, 15.0f, (float) seekBar.getProgress() / seekBar.getMax());
    }

    public static ReplayGainDialog newInstance() {
        return new ReplayGainDialog();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        // Uses the same mapping as progressToDb, rounded to one decimal for display: a raw 3.26
        // becomes 32.6, rounds to 33 and shows as "+3.3dB". Only values above zero get a "+", so
        // the middle shows "0.0dB".
        float db = Math.round(MathUtils.lerp(-15.0f, 15.0f, (float) progress / seekBar.getMax()) * 10.0f) / 10.0f;
        StringBuilder builder = new StringBuilder();
        builder.append(db > 0.0f ? "+" : "");
        builder.append(db);
        builder.append("dB");
        String text = builder.toString();
        // The label is chosen by which bar fired.
        if (seekBar == this.withTagSeek) {
            this.withTagText.setText(text);
        } else if (seekBar == this.withoutTagSeek) {
            this.withoutTagText.setText(text);
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object obj, View view) {
        // Both keys return true even when the view type does not match, so the base class never
        // receives them.
        if ("dialogSeekBar".equals(obj)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getColor());
                seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(theme.getPanelColor(), theme.getColor(), 4));
            }
            return true;
        } else if ("dialogButton".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getColor());
                view.setBackground(DrawableUtil.createStateDrawable(0, theme.getPanelColor()));
            }
            return true;
        } else {
            return super.applyThemeToView(theme, obj, view);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_ok) {
            // Reads the values at click time and keeps them final so the lambda below can use
            // them.
            final float withTagDb = progressToDb(this.withTagSeek);
            final float withoutTagDb = progressToDb(this.withoutTagSeek);
            Map map = new HashMap();
            map.put("preamp_with_tag", Float.valueOf(withTagDb));
            map.put("preamp_without_tag", Float.valueOf(withoutTagDb));
            MusicPreferences.getInstance().putFloats(map);
            // The lambda sets both preamps on the processor and reports true when either setter
            // reports a change.
            PlayerManager.getInstance().filterMusic(processor -> {
                AudioProcessor audioProcessor = (AudioProcessor) processor;
                boolean withTagChanged = audioProcessor.setPreampWithTag(withTagDb);
                boolean withoutTagChanged = audioProcessor.setPreampWithoutTag(withoutTagDb);
                return withTagChanged || withoutTagChanged;
            }, false);
            dismiss();
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_reset) {
            // Half of max maps to the middle of the range, 0 dB. The bars move, but nothing is
            // stored.
            this.withTagSeek.setProgress(this.withTagSeek.getMax() / 2);
            this.withoutTagSeek.setProgress(this.withoutTagSeek.getMax() / 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_replay_gain_preamp, (ViewGroup) null);
        this.withTagText = (TextView) view.findViewById(R.id.with_tag_text);
        this.withoutTagText = (TextView) view.findViewById(R.id.without_tag_text);
        this.withTagSeek = (SeekBar) view.findViewById(R.id.with_tag_seek);
        this.withTagSeek.setOnSeekBarChangeListener(this);
        this.withoutTagSeek = (SeekBar) view.findViewById(R.id.without_tag_seek);
        this.withoutTagSeek.setOnSeekBarChangeListener(this);
        // inverseLerp turns the stored dB into a value from 0 to 1, and the cast truncates the
        // product; the default 0 dB lands at max/2.
        this.withTagSeek.setProgress((int) (MathUtils.inverseLerp(-15.0f, 15.0f, MusicPreferences.getInstance().getFloat("preamp_with_tag", 0.0f)) * this.withTagSeek.getMax()), false);
        this.withoutTagSeek.setProgress((int) (MathUtils.inverseLerp(-15.0f, 15.0f, MusicPreferences.getInstance().getFloat("preamp_without_tag", 0.0f)) * this.withoutTagSeek.getMax()), false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
