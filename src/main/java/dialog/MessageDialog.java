package dialog;

/**
 * A message dialog with up to two buttons. Its parameters are the alert fields, so it is shown
 * with AlertDialogUtil.show.
 */
public class MessageDialog {

    public static class MessageParams extends AlertDialogUtil.AlertDialogBuilder {
    }

    private MessageDialog() {
    }
}
