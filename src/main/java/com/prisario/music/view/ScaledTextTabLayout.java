/*
 * Watches its own tab selection and animates the title text of the selected tab to 1.15× and of
 * the unselected tab back to 1×. Reselecting a tab changes nothing. applyTabTheme sets both title
 * colours from the theme and applies a tab's scale directly, for a tab whose size must be set
 * outside a selection change.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import skin.Theme;

/**
 * TabLayout whose selected tab title is drawn larger than the others, in the theme's text colour.
 */
public class ScaledTextTabLayout extends TabLayout {
    private static final float SELECTED_SCALE = 1.15f;

    public ScaledTextTabLayout(Context context) {
        this(context, null);
    }

    public ScaledTextTabLayout(Context context, AttributeSet attrs) {
        // Passing Material's tabStyle as the default attribute gives this two-argument constructor
        // the same styling that TabLayout uses.
        this(context, attrs, com.google.android.material.R.attr.tabStyle);
    }

    public ScaledTextTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                scaleTab(tab, true);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                scaleTab(tab, false);
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    /**
     * Colours every tab title from the theme and scales the given tab.
     */
    public void applyTabTheme(Tab tab, boolean selected, Theme theme) {
        // The secondary colour is for unselected titles and the main text colour for the selected
        // one.
        setTabTextColors(theme.getSecondaryTextColor(), theme.getTextColor());
        scaleTab(tab, selected);
    }

    private static void scaleTab(Tab tab, boolean selected) {
        if (tab == null) {
            return;
        }
        // The title is the first TextView found depth-first in the tab's view, so a custom tab
        // view is scaled through its first TextView.
        TextView textView = findTextView(tab.view);
        if (textView != null) {
            float scale = selected ? SELECTED_SCALE : 1f;
            // The animation starts from the current scale, so a quick reselection turns back
            // smoothly instead of jumping.
            textView.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
