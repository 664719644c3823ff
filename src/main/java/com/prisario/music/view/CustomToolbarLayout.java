/*
 * Finds or creates a Toolbar on first use and caches it. setup sets the title, the AppCompat
 * back-arrow icon and a navigation click that calls the activity's onBackPressed. The first call
 * to getToolbar searches the descendants depth-first and appends a full-width Toolbar only when
 * none is found.
 */
package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

/**
 * Holder of a page's toolbar: setup gives it the title and a back button that leaves the page.
 * A Toolbar inside it in the layout is used, otherwise one is created.
 */
public class CustomToolbarLayout extends FrameLayout {
    private Toolbar toolbar;

    public CustomToolbarLayout(Context context) {
        super(context);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup(final Activity activity, int titleRes) {
        Toolbar toolbar = getToolbar();
        toolbar.setTitle(titleRes);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public Toolbar getToolbar() {
        // The result is cached after the first call, so a Toolbar added to the layout later is
        // never picked up.
        if (toolbar == null) {
            toolbar = findToolbar(this);
            if (toolbar == null) {
                toolbar = new Toolbar(getContext());
                addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        return toolbar;
    }

    /**
     * Searches depth-first in child order and returns the first match. A nested group is searched
     * fully before the siblings that follow it.
     */
    private static Toolbar findToolbar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Toolbar) {
                return (Toolbar) child;
            }
            if (child instanceof ViewGroup) {
                Toolbar found = findToolbar((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
