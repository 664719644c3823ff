package app.base.music.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Marks a search keyword in a title.
 */
public final class TextHighlightUtil {

    private TextHighlightUtil() {
    }

    /**
     * The text with every occurrence of keyword (case ignored) in color; the plain text when
     * there is no keyword.
     */
    public static CharSequence highlight(String text, String keyword, int color) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = keyword.toLowerCase(Locale.getDefault());
        int index = lowerText.indexOf(lowerKey);
        while (index >= 0 && lowerKey.length() > 0) {
            int end = Math.min(index + lowerKey.length(), text.length());
            result.setSpan(new ForegroundColorSpan(color), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerKey, end);
        }
        return result;
    }
}
