/*
 * Shows a button that brings the list back to one row, the position given through setPosition.
 * attach registers a scroll listener on one list at a time; a user drag shows the button when that
 * row is not fully on screen, and every return to idle schedules hideRunnable, so the button
 * disappears two seconds after the list settles unless another drag cancels it. A tap calls
 * jumpTo, which other code can also call statically, and hides the button at once.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Small "locate" button over a list. While the attached list is scrolled by the user and the
 * playing row (setPosition) is off screen it shows; a tap scrolls the list to that row. It hides
 * again shortly after the list stops.
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {
    private static final long HIDE_DELAY = 2000L;
    private RecyclerView recyclerView;
    /**
     * -1 means no row to locate; the button then never shows.
     */
    private int position = -1;
    private boolean allowShown = true;
    private boolean collapsedAppBar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only a drag by the user shows the button; scrolls started by code or a fling
            // settling do not. The pending hide is cancelled so the button stays during the drag.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                removeCallbacks(hideRunnable);
                if (allowShown && position >= 0 && !isPositionVisible(recyclerView, position)) {
                    setVisibility(VISIBLE);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Replacing any pending hide restarts the two second delay from the latest stop.
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, HIDE_DELAY);
            }
        }
    };

    public RecyclerLocationView(Context context) {
        this(context, null);
    }

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        // Turning it off hides the button at once and drops a pending hide; turning it on shows
        // nothing until the next drag.
        if (!allowShown) {
            removeCallbacks(hideRunnable);
            setVisibility(GONE);
        }
    }

    /**
     * true collapses the page's app bar when locating, so the row is not left under it.
     */
    public void setCollapsedAppBar(boolean collapsedAppBar) {
        this.collapsedAppBar = collapsedAppBar;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void attach(RecyclerView recyclerView) {
        // Attaching the same list again is ignored so the listener is not added twice; switching
        // lists moves the listener.
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    public void detach(RecyclerView recyclerView) {
        // The listener is removed from the given list even when it is not the current one; the
        // current reference and the button are cleared only when it is.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
            removeCallbacks(hideRunnable);
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (recyclerView != null && position >= 0) {
            jumpTo(recyclerView, position, false, collapsedAppBar);
        }
        // The button hides after every tap, including when there is no list or row to jump to.
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        // Without an image a round target mark is drawn in the view's colour.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 48 px square gives an outer circle of radius 24, a ring of radius 9.6 with a
        // 3 px stroke, and cross arms reaching 16.8 px from the centre.
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xCC000000);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 8f);
        canvas.drawCircle(cx, cy, radius / 2.5f, paint);
        canvas.drawLine(cx, cy - radius * 0.7f, cx, cy + radius * 0.7f, paint);
        canvas.drawLine(cx - radius * 0.7f, cy, cx + radius * 0.7f, cy, paint);
    }

    private static boolean isPositionVisible(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) manager;
            // Only fully visible rows count, so a row cut off at an edge still shows the button;
            // managers that are not linear always report the row as off screen.
            return position >= linear.findFirstCompletelyVisibleItemPosition()
                    && position <= linear.findLastCompletelyVisibleItemPosition();
        }
        return false;
    }

    /**
     * Scrolls the list so the row at position sits near the top third of the list. collapseAppBar
     * also collapses the app bar of the enclosing CoordinatorLayout.
     */
    public static void jumpTo(RecyclerView recyclerView, int position, boolean smooth, boolean collapseAppBar) {
        // position is an adapter position and must be inside the adapter's item count; otherwise
        // nothing happens, not even the app bar collapse.
        if (recyclerView == null || position < 0 || recyclerView.getAdapter() == null
                || position >= recyclerView.getAdapter().getItemCount()) {
            return;
        }
        if (collapseAppBar) {
            collapseAppBar(recyclerView, smooth);
        }
        // In the non-smooth linear case the row's top lands a third of the list height down: in a
        // 900 px tall list, 300 px below the top.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (smooth) {
            // A smooth scroll only brings the row into view and ignores the one-third offset.
            recyclerView.smoothScrollToPosition(position);
        } else if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, recyclerView.getHeight() / 3);
        } else if (manager != null) {
            manager.scrollToPosition(position);
        }
    }

    public static void locate(RecyclerView recyclerView, int position, boolean smooth) {
        // locate always collapses the app bar, unlike a tap, which follows setCollapsedAppBar.
        jumpTo(recyclerView, position, smooth, true);
    }

    private static void collapseAppBar(View view, boolean smooth) {
        ViewParent parent = view.getParent();
        // Walks up the ancestors and collapses the first AppBarLayout that is a direct child of an
        // enclosing CoordinatorLayout; coordinators without one are passed over, and at most one
        // app bar is collapsed.
        while (parent instanceof View) {
            if (parent instanceof CoordinatorLayout) {
                CoordinatorLayout layout = (CoordinatorLayout) parent;
                for (int i = 0; i < layout.getChildCount(); i++) {
                    if (layout.getChildAt(i) instanceof AppBarLayout) {
                        ((AppBarLayout) layout.getChildAt(i)).setExpanded(false, smooth);
                        return;
                    }
                }
            }
            parent = parent.getParent();
        }
    }
}
