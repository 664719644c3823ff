package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a simple alert dialog described by an AlertDialogBuilder. The dialog is kept by
 * DialogManager until it is dismissed.
 */
public class AlertDialogUtil {

    /**
     * Field-style description of an alert dialog. Unset texts leave their part out.
     */
    public static class AlertDialogBuilder {
        public String title;
        public String message;
        public View contentView;
        public String positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public String negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public boolean cancelable = true;
        public DialogInterface.OnDismissListener dismissListener;
        /**
         * WindowManager.LayoutParams soft input mode for dialogs with a text field; 0 keeps the
         * default.
         */
        public int softInputMode;
    }

    private AlertDialogUtil() {
    }

    public static AlertDialog show(Activity activity, final AlertDialogBuilder builder) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        if (builder.title != null) {
            dialogBuilder.setTitle(builder.title);
        }
        if (builder.message != null) {
            dialogBuilder.setMessage(builder.message);
        }
        if (builder.contentView != null) {
            // A view reused after an earlier dialog must leave its old parent first.
            if (builder.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
            }
            dialogBuilder.setView(builder.contentView);
        }
        if (builder.positiveText != null) {
            dialogBuilder.setPositiveButton(builder.positiveText, builder.positiveListener);
        }
        if (builder.negativeText != null) {
            dialogBuilder.setNegativeButton(builder.negativeText, builder.negativeListener);
        }
        dialogBuilder.setCancelable(builder.cancelable);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DialogManager.unregister(dialog);
                if (builder.dismissListener != null) {
                    builder.dismissListener.onDismiss(dialogInterface);
                }
            }
        });
        if (builder.softInputMode != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(builder.softInputMode);
        }
        dialog.show();
        if (builder.positiveListener != null) {
            // The OK listener closes the dialog itself, so a refused input can keep it open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    v -> builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        }
        DialogManager.register(activity, dialog);
        return dialog;
    }
}
