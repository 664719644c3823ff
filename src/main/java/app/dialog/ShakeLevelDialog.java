/*
 * Lets the user choose a shake sensitivity on a seek bar with minus, plus, reset and OK buttons.
 * The stored level is a fraction of the bar's maximum: onCreateView turns it into progress, and OK
 * turns progress back into a fraction, saves it, hands it to ShakeManager, posts ApplyCallback to
 * the activity and closes. Button presses move only the bar; nothing is stored before OK.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.base.BaseDialogFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;

import app.common.MusicPreferences;

import player.ShakeManager;

import skin.Theme;

import util.DrawableUtil;
import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

public class ShakeLevelDialog extends BaseDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView levelText;
    private SeekBar seekBar;

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    /**
     * Saves the level, applies it to the running ShakeManager and notifies the hosting activity,
     * which must be a BaseActivity for the cast to succeed.
     */
    private void applyShakeLevel(float level) {
        MusicPreferences.getInstance().setShakeLevel(level);
        ShakeManager.getInstance().setLevel(level);
        ((BaseActivity) activity).postEvent(new ApplyCallback());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is one-based, so progress 0 shows "1" and the maximum shows max plus 1.
        levelText.setText(String.valueOf(progress + 1));
    }

    /**
     * Both tags handled here return true even when the view has another type, so the base class
     * never themes those tagged views.
     */
    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(theme.getColor()));
                ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(Color.TRANSPARENT, theme.getSecondaryColor()));
            }
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                ((SeekBar) view).setThumbColor(theme.getColor());
                ((SeekBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(theme.getSecondaryColor(), theme.getColor(), 4));
            }
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shake_level_minus: {
                // One step down, clamped at 0.
                int progress = Math.max(0, seekBar.getProgress() - 1);
                seekBar.setProgress(progress, false);
                break;
            }
            case R.id.shake_level_plus: {
                int progress = seekBar.getProgress();
                // One step up, clamped at the bar's maximum.
                progress = Math.min(seekBar.getMax(), progress + 1);
                seekBar.setProgress(progress, false);
                break;
            }
            case R.id.dialog_button_reset: {
                // Resets to half the maximum, truncated: a maximum of 10 gives 5 and a maximum of
                // 9 gives 4.
                seekBar.setProgress((int) (seekBar.getMax() * 0.5f), false);
                break;
            }
            case R.id.dialog_button_ok: {
                // The level is progress over maximum, for example 3 of 10 gives 0.3.
                applyShakeLevel((float) seekBar.getProgress() / seekBar.getMax());
                dismiss();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shake_level, null);
        levelText = ((TextView) view.findViewById(R.id.shake_level_number));
        seekBar = (SeekBar) view.findViewById(R.id.shake_level_seek);
        // The change listener is attached before the stored level is applied to the bar.
        seekBar.setOnSeekBarChangeListener(this);
        float level = MusicPreferences.getInstance().getShakeLevel();
        // The stored fraction is scaled and truncated, so 0.35 with a maximum of 10 gives progress
        // 3.
        seekBar.setProgress((int) (level * seekBar.getMax()), false);
        view.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        view.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    /**
     * Event object posted to the activity after a new level is applied; it carries no data.
     */
    public static class ApplyCallback {
    }
}
