/*
 * Draws three bars whose heights follow sine waves of the uptime clock, and asks for another frame
 * from each onDraw while the view is shown. The animation therefore runs only through repeated
 * draws: once the view is hidden no next frame is posted, and it resumes only when something
 * redraws the view again. setColor changes the single shared paint and redraws, so all bars always
 * share one colour.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * "Now playing" mark of a song row: three bars that rise and fall while the view is shown.
 */
public class PlayStateView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayStateView(Context context) {
        this(context, null);
    }

    public PlayStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xFFFFFFFF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Three bars with a bar-wide gap between each pair take five bar widths. For example, a 50
        // px wide content area gives 10 px bars at left offsets 0, 20 and 40.
        float barWidth = width / (BARS * 2f - 1);
        // The bar heights come from the clock rather than from a frame count, so their motion
        // keeps the same speed whatever the frame rate.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS; i++) {
            // Each bar swings between 30% and 100% of the height with its own phase.
            double phase = time / 180.0 + i * 2.1;
            float fraction = 0.65f + 0.35f * (float) Math.sin(phase);
            float left = getPaddingLeft() + i * barWidth * 2;
            float bottom = getPaddingTop() + height;
            canvas.drawRect(left, bottom - height * fraction, left + barWidth, bottom, paint);
        }
        // The next frame is posted only while the view and its ancestors are visible, so a hidden
        // row stops redrawing itself.
        if (isShown()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
