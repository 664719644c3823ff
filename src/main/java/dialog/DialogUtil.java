/*
 * Builds a spinner followed by a message in a horizontal layout and shows it in a dialog without
 * buttons, registered with DialogManager until it is dismissed.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the modal "please wait" dialog. It is closed with DialogManager.dismiss().
 */
public class DialogUtil {

    public static class WaitingParams {
        public String message;
        /**
         * False unless set, so Back doesn't close the dialog by default.
         */
        public boolean cancelable;

        public WaitingParams(String message) {
            this.message = message;
        }
    }

    private DialogUtil() {
    }

    public static AlertDialog show(Activity activity, WaitingParams params) {
        // 24dp in pixels, e.g. 72 at density 3, used as the outer padding and as the gap before
        // the text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                activity.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);
        TextView messageView = new TextView(activity);
        messageView.setText(params.message);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(params.cancelable)
                .create();
        // Taps outside never close it; only Back can, and only when cancelable.
        dialog.setCanceledOnTouchOutside(false);
        // Drops the DialogManager entry however the dialog closes, whether by Back or by
        // DialogManager.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DialogManager.unregister(dialog);
            }
        });
        dialog.show();
        DialogManager.register(activity, dialog);
        return dialog;
    }
}
