/*
 * Stores a SquareSpec rule and passes the measure specs through SquareSpec.measure before
 * FrameLayout measures, so children are laid out in the adjusted size.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose size follows a SquareSpec rule (square by default).
 */
public class SquareFrameLayout extends FrameLayout {
    /**
     * Null until setSquare is called; the null is handed to SquareSpec.measure.
     */
    private SquareSpec.SquareSize square;

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSquare(SquareSpec.SquareSize square) {
        this.square = square;
        // Requests a layout so the change takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Index 0 is the width spec and index 1 the height spec.
        int[] specs = SquareSpec.measure(square, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
