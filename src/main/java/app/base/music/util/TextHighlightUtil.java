package app.base.music.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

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
        int keyLength = keyword.length();
        int index = 0;
        while (index + keyLength <= text.length()) {
            if (text.regionMatches(true, index, keyword, 0, keyLength)) {
                result.setSpan(new ForegroundColorSpan(color), index, index + keyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index += keyLength;
            } else {
                index++;
            }
        }
        return result;
    }
}
