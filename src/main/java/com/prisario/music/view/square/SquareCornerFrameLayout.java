/*
 * Clips its children to a rectangle with 8dp corners through the view outline. It passes its
 * measure specs through SquareSpec.measure with its current rule before FrameLayout measures.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * SquareFrameLayout with rounded corners: its children are clipped to a rounded outline.
 */
public class SquareCornerFrameLayout extends FrameLayout {
    private SquareSpec.SquareSize square;

    public SquareCornerFrameLayout(Context context) {
        this(context, null);
    }

    public SquareCornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareCornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8dp in pixels; at density 3 this is 24.
        final float radius = 8 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is built from the view's size at the moment it is queried.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping the outline would only shape the shadow; with it the children are drawn
        // inside the rounded rectangle.
        setClipToOutline(true);
    }

    public void setSquare(SquareSpec.SquareSize square) {
        // Requests a layout so the new rule applies on the next measure.
        this.square = square;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Index 0 is the width spec and index 1 the height spec; a null rule is passed through as
        // is.
        int[] specs = SquareSpec.measure(square, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
