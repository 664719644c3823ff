/*
 * Asks for a lock-screen permission with a message that embeds an app name, passed in the
 * "message" argument and highlighted in the theme colour. Either button dismisses the dialog; the
 * positive one first calls the ConfirmListener set through setCallback.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialogFragment;

import theme.ThemeManager;

import media.music.musicplayer.mp3player.R;

public class LockScreenPermissionDialog extends BaseDialogFragment implements View.OnClickListener {

    private ConfirmListener callback;

    public static LockScreenPermissionDialog newInstance(String appName) {
        LockScreenPermissionDialog dialog = new LockScreenPermissionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", appName);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setCallback(ConfirmListener callback) {
        this.callback = callback;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    public void onClick(View v) {
        // The negative button falls straight through to dismiss. A null callback only skips the
        // confirm call.
        if (v.getId() == R.id.common_dialog_positive) {
            if (callback != null)
                callback.onConfirm();
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lock_screen_permission, container, false);
        TextView titleView = view.findViewById(R.id.common_dialog_title);
        TextView messageView = view.findViewById(R.id.common_dialog_msg);
        titleView.setText(R.string.permission_title);
        messageView.setText(buildMessage());
        view.findViewById(R.id.common_dialog_negative).setOnClickListener(this);
        view.findViewById(R.id.common_dialog_positive).setOnClickListener(this);
        return view;
    }

    private CharSequence buildMessage() {
        // Missing arguments or a missing name turn into an empty string for the format call, and
        // the plain text is then returned without a span.
        String appName = getArguments() == null ? null : getArguments().getString("message");
        String message = getString(R.string.permission_lock_screen, appName == null ? "" : appName);
        if (TextUtils.isEmpty(appName)) {
            return message;
        }
        // Only the first occurrence of the name is coloured. For example, "Player" in "Allow
        // Player to show" starts at 6, so the span covers 6 to 12. If the formatted text does not
        // contain the name, the plain text is returned.
        int start = message.indexOf(appName);
        if (start < 0) {
            return message;
        }
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getTheme().getColor()), start, appName.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
