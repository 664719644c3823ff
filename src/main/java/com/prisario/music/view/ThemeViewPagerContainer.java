package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container of a pager that shows its neighbouring pages at the sides: touches on those sides
 * reach the container and are passed on to the pager.
 */
public class ThemeViewPagerContainer extends FrameLayout {
    private View touchProxyView;

    public ThemeViewPagerContainer(Context context) {
        this(context, null);
    }

    public ThemeViewPagerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeViewPagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
    }

    public void setTouchProxyView(View view) {
        this.touchProxyView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchProxyView == null) {
            return super.onTouchEvent(event);
        }
        MotionEvent proxyEvent = MotionEvent.obtain(event);
        proxyEvent.offsetLocation(-touchProxyView.getLeft(), -touchProxyView.getTop());
        touchProxyView.dispatchTouchEvent(proxyEvent);
        proxyEvent.recycle();
        return true;
    }
}
