/*
 * Stand-in for the animated gift icon of the maker's "app wall" (cross-promotion ads) in the side
 * menu. There is no app wall here: the view stays empty and its animation call does nothing.
 */
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppWallSidebarAnimLayout extends FrameLayout {

    public AppWallSidebarAnimLayout(Context context) {
        super(context);
    }

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the gift animation; there is nothing to animate. */
    public void startAnimation() {
    }
}
