package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of a banner that slides down out of sight when collapsed and back up when expanded.
 */
public class SlidingBannerLayout extends FrameLayout {
    private static final long DURATION = 200L;
    private boolean collapsed;

    public SlidingBannerLayout(Context context) {
        super(context);
    }

    public SlidingBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void collapse() {
        if (collapsed) {
            return;
        }
        collapsed = true;
        animate().translationY(getHeight()).setDuration(DURATION).start();
    }
}
