/*
 * A TextView runs its marquee only while it counts as focused or selected. Reporting focus while
 * scrollable starts the scrolling without real focus. setHorizontalScrollable switches the
 * ellipsis between marquee and end, and sets the selected state to match.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line text that scrolls sideways when it does not fit, without needing focus. Turned
 * off, long text ends with an ellipsis.
 */
public class MarqueeTextView extends AppCompatTextView {
    private boolean scrollable = true;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    public void setHorizontalScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        setEllipsize(scrollable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        // The selected state is set to match, which also starts or stops the marquee.
        setSelected(scrollable);
    }

    @Override
    public boolean isFocused() {
        return scrollable || super.isFocused();
    }
}
