/*
 * Uses a ViewDragHelper so the touched child can be dragged sideways, fading as it moves away. On
 * release the child settles either back to 0 or fully off one side. A release that goes off screen
 * marks the layout completed, which blocks any new capture, and once the settle animation goes
 * idle the listener is told. computeScroll drives the settle frames, and
 * setDisallowInterceptTouchEvent lets a child keep its touches by cancelling any drag in progress.
 */
package com.prisario.music.model.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Root of the lock screen: its content can be dragged sideways, and a drag past a third of the
 * width (or a fling) slides it out and reports the slide as completed, which unlocks.
 */
public class DragDismissLayout extends FrameLayout {

    public interface OnSlideCompleteListener {
        void onSlideCompleted(View v);
    }

    private final ViewDragHelper dragHelper;
    private OnSlideCompleteListener listener;
    private boolean disallowIntercept;
    private boolean completed;

    public DragDismissLayout(Context context) {
        this(context, null);
    }

    public DragDismissLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragDismissLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // completed is reassigned only when a captured child is released, so once a slide
                // completes no child can be captured again and the flag stays true.
                return !completed;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range lets the helper treat horizontal moves as drags and size its
                // settle animation.
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the child within one width to either side.
                return Math.max(-getWidth(), Math.min(left, getWidth()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Returning the current top pins the child vertically.
                return child.getTop();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Example: at width 1080 and left 540 the alpha is 0.5; at ±1080 it is 0.
                changedView.setAlpha(1f - Math.min(1f, Math.abs(left) / (float) getWidth()));
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int left = releasedChild.getLeft();
                int target = 0;
                // Because && binds tighter than ||, this reads: past a third of the width (360 px
                // at width 1080), or flung right faster than four times the helper's minimum
                // velocity while already right of 0. A right fling of a child that sits left of 0
                // does not dismiss it.
                if (left > getWidth() / 3 || xvel > dragHelper.getMinVelocity() * 4 && left > 0) {
                    target = getWidth();
                } else if (left < -getWidth() / 3 || xvel < -dragHelper.getMinVelocity() * 4 && left < 0) {
                    target = -getWidth();
                }
                // Set before settling so that onViewDragStateChanged sees it when the animation
                // ends.
                completed = target != 0;
                dragHelper.settleCapturedViewAt(target, releasedChild.getTop());
                // Invalidating starts the computeScroll loop that moves the child to its target.
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Reports the slide only after the settle animation has reached idle, so the
                // content is already off screen.
                if (state == ViewDragHelper.STATE_IDLE && completed && listener != null) {
                    listener.onSlideCompleted(DragDismissLayout.this);
                }
            }
        });
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * true while a child (e.g. a seek bar) needs the touches for itself.
     */
    public void setDisallowInterceptTouchEvent(boolean disallow) {
        disallowIntercept = disallow;
        if (disallow) {
            // Cancelling stops a drag that has already started, leaving the child where it was.
            dragHelper.cancel();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disallowIntercept) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disallowIntercept) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Consumes every event so the helper receives the whole gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while frames remain; each one schedules the next.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
