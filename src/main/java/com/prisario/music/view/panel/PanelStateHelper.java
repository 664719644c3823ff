/*
 * Keeps a copy of the panel's slide offset and recolours the host activity's status bar from it on
 * every slide and state change. The constructor sets the offset to 1 when the panel is already
 * expanded, so a page that reads it before any callback still gets the right value. Slide
 * callbacks then replace it with the clamped live value, and the EXPANDED, COLLAPSED and HIDDEN
 * states snap it to 1 or 0.
 */
package com.prisario.music.view.panel;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import translucent.TranslucentLayout;

import ui.ColorUtils;

/**
 * Follows a SlidingUpPanelLayout for its host page: keeps the current slide offset (the pages
 * read it for their status bar colour) and tints the status bar while the panel moves.
 */
public class PanelStateHelper implements SlidingUpPanelLayout.PanelSlideListener {
    private final TranslucentLayout translucentLayout;
    /**
     * Stays within 0..1. It starts at 0 unless the panel was expanded when this helper was built.
     */
    private float slideOffset;

    public PanelStateHelper(TranslucentLayout translucentLayout, SlidingUpPanelLayout panelLayout) {
        this.translucentLayout = translucentLayout;
        // A null panel, or any state other than EXPANDED (ANCHORED included), leaves the offset at
        // 0.
        if (panelLayout != null && panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slideOffset = 1f;
        }
    }

    public float getSlideOffset() {
        return slideOffset;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Clamps the reported value, so 1.03 is stored as 1 and -0.2 as 0.
        this.slideOffset = Math.max(0f, Math.min(1f, slideOffset));
        updateStatusBar();
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // ANCHORED and DRAGGING keep the last slide value, but the status bar is still repainted.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slideOffset = 1f;
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slideOffset = 0f;
        }
        updateStatusBar();
    }

    private void updateStatusBar() {
        // Without a layout there is no context to find a window through, so the status bar is left
        // as it is.
        if (translucentLayout == null) {
            return;
        }
        Activity activity = findActivity(translucentLayout.getContext());
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(ColorUtils.getBarColor(slideOffset));
        }
    }

    private static Activity findActivity(Context context) {
        // A view's context can be a wrapper around the activity, so this unwraps one layer at a
        // time. The first Activity found is returned; reaching a context that is not a wrapper
        // gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
