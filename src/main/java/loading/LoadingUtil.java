package loading;

import android.app.Activity;

import dialog.DialogUtil;

/**
 * Shows the modal progress dialog with a message. DialogManager.dismiss() closes it.
 */
public class LoadingUtil {

    private LoadingUtil() {
    }

    public static void show(Activity activity, String message) {
        DialogUtil.show(activity, new DialogUtil.WaitingParams(message));
    }
}
