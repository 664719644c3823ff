/*
 * Draws the image as usual, then fills the whole canvas with the mask colour on top. A translucent
 * colour therefore tints the picture, and 0 (fully transparent) skips the fill.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image with a colour laid over it (e.g. a translucent black that darkens a cover).
 */
public class MaskImageView extends AppCompatImageView {
    private int maskColor;

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaskColor(int color) {
        maskColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskColor != 0) {
            // The fill is blended over what is already drawn, so the mask's alpha sets how strong
            // it is. For example, black at alpha 0x80 roughly halves the brightness.
            canvas.drawColor(maskColor);
        }
    }
}
