/*
 * Stateless static helpers that each act only on the EditText passed in: getText reads it,
 * setMaxLength rebuilds its input filter array, and applyColors sets text, hint, underline and, on
 * newer systems, cursor and handle tints.
 */
package util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

/**
 * EditText helpers: reading the text, limiting its length and tinting it with the theme.
 */
public final class EditTextUtil {

    private EditTextUtil() {
    }

    /**
     * The text of the field, never null; trimmed when asked.
     */
    public static String getText(EditText editText, boolean trim) {
        Editable text = editText.getText();
        String value = text == null ? "" : text.toString();
        return trim ? value.trim() : value;
    }

    /**
     * Limits input to maxLength characters, keeping any other filters the field has.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        InputFilter[] old = editText.getFilters();
        // Sized for every old filter plus the new one; dropped LengthFilters leave slots empty, so
        // the array is cut to count below, e.g. {LengthFilter, X} gives size 3 and count 2.
        InputFilter[] filters = new InputFilter[old.length + 1];
        int count = 0;
        for (InputFilter filter : old) {
            // Dropping earlier LengthFilters makes a repeated call replace the limit instead of
            // stacking limits.
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters[count++] = filter;
            }
        }
        filters[count++] = new InputFilter.LengthFilter(maxLength);
        InputFilter[] result = new InputFilter[count];
        System.arraycopy(filters, 0, result, 0, count);
        editText.setFilters(result);
    }

    /**
     * Text in textColor; the underline, cursor and selection handles in accentColor.
     */
    public static void applyColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        // Keeps the text's RGB and forces alpha to 0x80, so 0xFF202020 becomes a half-opaque
        // 0x80202020 hint.
        editText.setHintTextColor((textColor & 0x00FFFFFF) | 0x80000000);
        ColorStateList accent = ColorStateList.valueOf(accentColor);
        ViewCompat.setBackgroundTintList(editText, accent);
        Drawable background = editText.getBackground();
        if (background != null) {
            // mutate keeps the tint off other views that share the same drawable state.
            DrawableCompat.setTintList(DrawableCompat.wrap(background.mutate()), accent);
        }
        // These drawable getters exist only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tint(editText.getTextCursorDrawable(), accentColor);
            tint(editText.getTextSelectHandle(), accentColor);
            tint(editText.getTextSelectHandleLeft(), accentColor);
            tint(editText.getTextSelectHandleRight(), accentColor);
        }
    }

    private static void tint(Drawable drawable, int color) {
        // A getter can return null when no such drawable is set.
        if (drawable != null) {
            DrawableCompat.setTint(drawable, color);
        }
    }
}
