package com.prisario.music.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Scrolling-view behaviour that keeps the end of the scrolling view on screen: the view's bottom
 * padding follows the part of the app bar that can still scroll away, so a footer at the end of
 * the list is not hidden below the screen while the app bar is expanded.
 */
public class FixScrollingFooterBehavior extends DragViewBehavior {

    public FixScrollingFooterBehavior() {
    }

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean changed = super.onDependentViewChanged(parent, child, dependency);
        if (dependency instanceof AppBarLayout) {
            AppBarLayout appBar = (AppBarLayout) dependency;
            int remaining = Math.max(0, appBar.getTotalScrollRange() + appBar.getTop());
            if (child.getPaddingBottom() != remaining) {
                child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), remaining);
                changed = true;
            }
        }
        return changed;
    }
}
