package dialog;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the dialogs opened through AlertDialogUtil, ChoiceDialogUtils and DialogUtil, so they
 * can be closed from a button listener or when their screen goes away.
 */
public class DialogManager {

    private static final class Entry {
        final Activity activity;
        final Dialog dialog;

        Entry(Activity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }
    }

    private static final List<Entry> DIALOGS = new ArrayList<>();

    private DialogManager() {
    }

    static void register(Activity activity, Dialog dialog) {
        DIALOGS.add(new Entry(activity, dialog));
    }

    static void unregister(Dialog dialog) {
        Iterator<Entry> iterator = DIALOGS.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().dialog == dialog) {
                iterator.remove();
            }
        }
    }

    /**
     * Dismisses every dialog that is still open.
     */
    public static void dismiss() {
        dismiss(null);
    }

    /**
     * Dismisses the open dialogs of the given activity (all of them when it is null).
     */
    public static void dismiss(Activity activity) {
        List<Entry> entries = new ArrayList<>(DIALOGS);
        for (Entry entry : entries) {
            if (activity == null || entry.activity == activity) {
                DIALOGS.remove(entry);
                if (entry.dialog.isShowing()) {
                    entry.dialog.dismiss();
                }
            }
        }
    }
}
