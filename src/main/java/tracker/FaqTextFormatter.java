package tracker;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the answer texts of a FaqItem. Text between asterisks in the resource (*like this*) is
 * shown in bold, for names of buttons and settings.
 */
public final class FaqTextFormatter {

    private FaqTextFormatter() {
    }

    public static CharSequence formatAnswer(Context context, FaqItem item) {
        return format(context.getString(item.getAnswerRes()));
    }

    /**
     * The second answer paragraph, or null when the item has none.
     */
    public static CharSequence formatExtra(Context context, FaqItem item) {
        if (item.getExtraRes() == 0) {
            return null;
        }
        return format(context.getString(item.getExtraRes()));
    }

    private static CharSequence format(String text) {
        StringBuilder plain = new StringBuilder(text.length());
        List<int[]> bold = new ArrayList<>();
        int start = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '*') {
                if (start < 0) {
                    start = plain.length();
                } else {
                    bold.add(new int[]{start, plain.length()});
                    start = -1;
                }
            } else {
                plain.append(c);
            }
        }
        SpannableString result = new SpannableString(plain);
        for (int[] range : bold) {
            result.setSpan(new StyleSpan(Typeface.BOLD), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
