package common;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * The text style of a list row's title and subtitle: one line each, the title running as a
 * marquee while the row is selected, the subtitle cut with an ellipsis.
 */
public final class TextStyleUtils {

    private TextStyleUtils() {
    }

    public static void applyTextStyle(TextView title, TextView artist) {
        if (title != null) {
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            title.setMarqueeRepeatLimit(-1);
            title.setHorizontalFadingEdgeEnabled(true);
        }
        if (artist != null) {
            artist.setSingleLine(true);
            artist.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
