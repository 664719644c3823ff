/*
 * Keeps its context to build a new LinearSmoothScroller on each smoothScrollToPosition call.
 * attachToRecyclerView adds a LinearSnapHelper to the list.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that scrolls slowly and smoothly to a position and, once attached, snaps
 * the nearest item into place when a fling ends.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {
    private final Context context;

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // The snap helper needs the list's fling listener slot, and LinearSnapHelper throws when
        // that slot is taken, so it is added only when the slot is free.
        if (recyclerView != null && recyclerView.getOnFlingListener() == null) {
            new LinearSnapHelper().attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 480 dpi this is about 0.21, four times slower than
                // LinearSmoothScroller's default of 25 per inch.
                return 100f / displayMetrics.densityDpi;
            }
        };
        // The target position must be set before the scroll starts.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
