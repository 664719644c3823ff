/*
 * Lays out each child at the size it asks for, then scales it down around its centre until it fits
 * this layout's bounds. onMeasure sizes this view from the incoming spec sizes and measures
 * children without capping them. onLayout then centres each child and sets its pivot and scale, so
 * the fit is recomputed on every layout pass.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that measures its children at their own size and shrinks them, centred, when they
 * do not fit.
 */
public class ZoomFrameLayout extends FrameLayout {

    public ZoomFrameLayout(Context context) {
        super(context);
    }

    public ZoomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(childSpec(lp.width, width), childSpec(lp.height, height));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Fixed sizes and MATCH_PARENT become exact specs; anything else, such as WRAP_CONTENT, is
     * UNSPECIFIED, so the child reports its natural size, which can exceed this layout.
     */
    private static int childSpec(int size, int parentSize) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        if (size == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Centring happens before scaling, so an oversize child gets a negative offset: a 400
            // px wide child in 300 px starts at -50.
            int childLeft = (width - childWidth) / 2;
            int childTop = (height - childHeight) / 2;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            float scale = 1f;
            // Example: in 300 by 200 a 400 by 100 child gets min(1, 0.75, 2) = 0.75; a child that
            // already fits stays at 1 and is never enlarged. Zero-sized children skip the
            // division.
            if (childWidth > 0 && childHeight > 0) {
                scale = Math.min(1f, Math.min((float) width / childWidth, (float) height / childHeight));
            }
            // A pivot at the child's centre keeps the scaled child centred in this layout.
            child.setPivotX(childWidth / 2f);
            child.setPivotY(childHeight / 2f);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
