/*
 * Shows a feedback-completed notice whose OK button dismisses the dialog and finishes the host
 * activity.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseDialogFragment;

import com.prisario.music.activity.base.BaseActivity;

import media.music.musicplayer.mp3player.R;

public class FeedbackCompletedDialog extends BaseDialogFragment {
    public static FeedbackCompletedDialog newInstance() {
        return new FeedbackCompletedDialog();
    }

    @Override
    protected float getDimAmount() {
        // Dim amount of 0.7, heavier than the 0.5 that LockScreenPermissionDialog returns.
        return 0.7F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View mainView = inflater.inflate(R.layout.dialog_feedback_completed, null, false);
        mainView.findViewById(R.id.dialog_button_ok).setOnClickListener(view -> {
            dismiss();
            ((BaseActivity) activity).finish();
        });
        return mainView;
    }
}
