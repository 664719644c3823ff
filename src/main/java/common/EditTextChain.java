/*
 * Sets the IME action and its handler on each field in order, so focus walks from field to field
 * and the last one closes the keyboard.
 */
package common;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import util.KeyboardUtil;

/**
 * Chains the IME action across a row of fields: "next" moves to the following field, and the
 * last field's "done" closes the keyboard.
 */
public final class EditTextChain {

    private EditTextChain() {
    }

    public static void chainFocus(final EditText... fields) {
        for (int i = 0; i < fields.length; i++) {
            final EditText field = fields[i];
            // The last field has no next field and gets the done action instead.
            final EditText next = i + 1 < fields.length ? fields[i + 1] : null;
            field.setImeOptions(next != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
            field.setOnEditorActionListener((v, actionId, event) -> {
                if (next != null && actionId == EditorInfo.IME_ACTION_NEXT) {
                    next.requestFocus();
                    // Puts the caret after any existing text in the next field.
                    next.setSelection(next.length());
                    return true;
                }
                if (next == null && actionId == EditorInfo.IME_ACTION_DONE) {
                    field.clearFocus();
                    KeyboardUtil.hideKeyboard(field, field.getContext());
                    return true;
                }
                // Any other action is left to the default handling.
                return false;
            });
        }
    }
}
