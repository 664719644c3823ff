/*
 * Asks whether to resume playback, with a checkbox that turns off future prompts, and resumes
 * through the player on OK. A static showing flag, set when the content view is created and
 * cleared when it is destroyed, makes show a no-op while another instance's view exists. The
 * dialog closes itself once playback starts.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import app.base.ThemedDialog;

import app.common.MusicPreferences;

import skin.Theme;

import util.ColorUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

import player.EqualizerController;
import player.PlayerManager;

import event.SimultaneousPlayChangedEvent;

public class ResumePlayDialog extends ThemedDialog implements View.OnClickListener {
    private ImageView extraCheckBox;
    private ImageView simultaneousCheckBox;
    /**
     * Shared by every instance; only show reads it, to avoid stacking a second copy.
     */
    public static boolean showing;

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        extraCheckBox = view.findViewById(R.id.dialog_extra_select);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        showing = true;
        return view;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.dialog_extra_layout) {
            // Tapping the row toggles the checkbox; its state is read only when OK is pressed.
            extraCheckBox.setSelected(!extraCheckBox.isSelected());
        } else if (i == R.id.dialog_simultaneous_play_layout) {
            if (simultaneousCheckBox != null)
                simultaneousCheckBox.setSelected(!simultaneousCheckBox.isSelected());
        } else if (i == R.id.dialog_button_ok) {
            dismiss();
            // A checked box stores false under resume_play_dialog, turning the prompt off; the
            // preference, default true, is written only when the value changes.
            boolean resume = !extraCheckBox.isSelected();
            if (resume != MusicPreferences.getInstance().getBoolean("resume_play_dialog", true)) {
                MusicPreferences.getInstance().putBoolean("resume_play_dialog", resume);
            }
            if (null != simultaneousCheckBox) {
                boolean simultaneousPlay = simultaneousCheckBox.isSelected();
                if (simultaneousPlay != MusicPreferences.getInstance().getBoolean("simultaneous_play", false)) {
                    MusicPreferences.getInstance().putBoolean("simultaneous_play", simultaneousPlay);
                    EqualizerController.getInstance().onSimultaneousPlayChanged(resume);
                    PlayerManager.getInstance().postEvent(new SimultaneousPlayChangedEvent(simultaneousPlay));
                }
            }
            // Playback resumes whether or not the preference changed.
            PlayerManager.getInstance().resumePlay();
        } else if (i == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View accentView) {
        // Theming is chosen by isLightText: one of two icon drawables, and translucent black or
        // white for text and strokes.
        if ("dialogResumePlayIcon".equals(tag)) {
            if (theme.isLightText())
                ((ImageView) accentView).setImageResource(R.drawable.ic_dialog_resume_play_w);
            else ((ImageView) accentView).setImageResource(R.drawable.ic_dialog_resume_play);
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            int stroke = theme.isLightText() ? 0x4d000000 : 0x66ffffff;
            // Text views get a plain color; image views get a state list pairing it with the theme
            // color.
            if (accentView instanceof TextView) {
                ((TextView) accentView).setTextColor(stroke);
            } else if (accentView instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) accentView), ColorUtil.createColorStateList(stroke, theme.getColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            int normal = theme.isLightText() ? 0x80000000 : 0x99ffffff;
            if (accentView instanceof TextView) {
                ((TextView) accentView).setTextColor(normal);
            } else if (accentView instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) accentView, ColorUtil.createColorStateList(normal, theme.getColor()));
            }
            return true;
        } else if ("dialogButtonCancel".equals(tag)) {
            int pressed = theme.isLightText() ? 0x1a000000 : 0x1affffff;
            int stroke = theme.isLightText() ? 0x0d000000 : 0x33ffffff;
            // Both buttons use a 48 dp corner radius.
            int radius = DensityUtil.dp2px(accentView.getContext(), 48f);
            int normal = theme.isLightText() ? 0x8a000000 : 0xffffffff;
            ViewUtils.setBackground(accentView, DrawableUtil.createRoundDrawable(stroke, pressed, radius));
            if (accentView instanceof TextView) {
                ((TextView) accentView).setTextColor(normal);
            }
            return true;
        } else if ("dialogButtonResume".equals(tag)) {
            int radius = DensityUtil.dp2px(accentView.getContext(), 48f);
            // The resume button is filled with the theme color plus a fixed translucent pressed
            // overlay.
            ViewUtils.setBackground(accentView, DrawableUtil.createRoundDrawable(theme.getColor(), 0x1affffff, radius));
            return true;
        }
        return super.applyThemeToView(theme, tag, accentView);
    }

    @Override
    protected float getDimAmount() {
        // Sets how strongly the screen behind the dialog is dimmed.
        return 0.6f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is torn down so a later show call can open the dialog again.
        showing = false;
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        super.onPlayStateChanged(playing);
        // Uses the state-loss variant so the dismiss does not throw if playback starts after the
        // host's state was saved.
        if (playing) dismissAllowingStateLoss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skipped while showing is set, so repeated requests do not stack dialogs.
        if (!showing)
            super.show(manager, tag);
    }
}
