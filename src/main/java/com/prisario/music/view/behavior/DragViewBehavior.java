package com.prisario.music.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Scrolling-view behaviour under an app bar whose scrolling can be switched off: while drag is
 * disabled the list no longer drives the app bar.
 */
public class DragViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    private View child;
    private boolean dragEnable = true;

    public DragViewBehavior() {
    }

    public DragViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnable(boolean enable) {
        dragEnable = enable;
        if (child != null) {
            ViewCompat.setNestedScrollingEnabled(child, enable);
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        if (this.child != child) {
            this.child = child;
            ViewCompat.setNestedScrollingEnabled(child, dragEnable);
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }
}
