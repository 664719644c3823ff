/*
 * Stores a SquareSpec rule and passes the measure specs through SquareSpec.measure, so the image
 * view measures itself in the adjusted size.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose size follows a SquareSpec rule (square by default).
 */
public class SquareImageView extends AppCompatImageView {
    /**
     * Null until setSquare is called; SquareSpec.measure receives it as is.
     */
    private SquareSpec.SquareSize square;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSquare(SquareSpec.SquareSize square) {
        this.square = square;
        // Requests a layout so the new rule is applied.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // SquareSpec.measure returns the width spec at index 0 and the height spec at index 1.
        int[] specs = SquareSpec.measure(square, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
