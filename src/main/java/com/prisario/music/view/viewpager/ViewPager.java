/*
 * Extends the androidx ViewPager with a listener variant that also receives a from-user flag, and
 * with a direction test that runs before the stock touch interception. The listener wrapper
 * derives the flag userScroll from the scroll states. downX and downY hold the point of the last
 * ACTION_DOWN, so each move is measured from where the touch began.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose listener tells whether a page change came from the user's swipe, and which
 * leaves a drag to its parent when it goes more vertical than the direction ratio allows.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position, boolean fromUser) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Default 1: a move stops being a page swipe once it is more vertical than horizontal.
     */
    private float directionRatio = 1f;
    private float downX, downY;
    private boolean userScroll;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A drag is taken as a page swipe only while its vertical distance stays within the
     * horizontal distance times this ratio.
     */
    public void setScrollODirectionRatio(float ratio) {
        directionRatio = ratio;
    }

    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The flag is still raised while the pager settles after a drag, so a swipe's
                // selection reports true.
                listener.onPageSelected(position, userScroll);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Shared by every listener added here; a smooth scroll started by code goes
                // straight to settling and leaves the flag false.
                if (state == SCROLL_STATE_DRAGGING) {
                    userScroll = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    userScroll = false;
                }
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Distances are taken from the down point, not from the previous move.
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            // With ratio 1, dx 10 and dy 15, the pager does not take the move. With ratio 0.5, dx
            // 10 and dy 6 already exceeds 5.
            if (dy > dx * directionRatio) {
                return false;
            }
        }
        // Down events and moves that stay horizontal enough go to the stock check, which decides
        // whether the pager starts dragging.
        return super.onInterceptTouchEvent(ev);
    }
}
