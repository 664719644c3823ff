package app.common;

import android.app.Activity;
import android.content.Context;

import dialog.AlertDialogUtil;
import dialog.ChoiceDialogUtils;
import dialog.DialogUtil;
import dialog.MessageDialog;

/**
 * Creates the parameter objects of the dialog helpers, with their defaults, for the caller to
 * fill in and show.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static AlertDialogUtil.AlertDialogBuilder createBuilder(Activity activity) {
        return new AlertDialogUtil.AlertDialogBuilder();
    }

    public static ChoiceDialogUtils.Config createChoice(Activity activity) {
        return new ChoiceDialogUtils.Config();
    }

    public static MessageDialog.MessageParams createMessageParams(Activity activity) {
        return new MessageDialog.MessageParams();
    }

    /**
     * A "please wait" dialog with the message, not cancelable by the user.
     */
    public static DialogUtil.WaitingParams createWaitingDialog(Context context, String message) {
        DialogUtil.WaitingParams params = new DialogUtil.WaitingParams(message);
        params.cancelable = false;
        return params;
    }
}
