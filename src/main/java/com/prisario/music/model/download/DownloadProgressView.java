/*
 * Draws a round download button whose look follows an int state set through setState, while
 * setProgress feeds the ring during a download. setState clears the progress outside the
 * downloading state and hides the view once the download is done. onDraw recomputes the geometry
 * from the current size on every frame. It paints a translucent disc, then the arrow, the spinning
 * arc or the progress ring. The waiting state keeps itself animated by asking for the next frame
 * from inside onDraw.
 */
package com.prisario.music.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Download button of a theme cell. State 0: a download arrow to tap; 1: waiting (a turning
 * arc); 2: downloading (a ring filled by setProgress, 0..1); 3: downloaded (the view is hidden).
 */
public class DownloadProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private int state;
    private float progress;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        if (state != 2) {
            progress = 0f;
        }
        setVisibility(state == 3 ? INVISIBLE : VISIBLE);
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamps to 0..1, so 1.3 draws a full ring and -0.2 an empty one.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Skips drawing before layout, or when the padding uses up the whole side.
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = 2 * density;
        // The radius leaves room for the stroke. Example: a 48 px content side at density 2 gives
        // a 4 px stroke and a radius of 20.
        float radius = size / 2f - stroke;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        if (state == 0) {
            float arrow = radius * 0.5f;
            canvas.drawLine(cx, cy - arrow, cx, cy + arrow, paint);
            canvas.drawLine(cx - arrow * 0.6f, cy + arrow * 0.4f, cx, cy + arrow, paint);
            canvas.drawLine(cx + arrow * 0.6f, cy + arrow * 0.4f, cx, cy + arrow, paint);
        } else if (state == 1) {
            // Gives one full turn per second: uptime modulo 1000 times 0.36 spans 0 to 359.64
            // degrees, so 250 ms gives a start angle of 90.
            float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
            canvas.drawArc(ringRect, start, 90, false, paint);
            // Schedules the next frame only while state 1 is drawn, so the spinning stops as soon
            // as the state changes.
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (state == 2) {
            paint.setColor(0x4DFFFFFF);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(0xFFFFFFFF);
            // The arc starts at the top (-90 degrees) and sweeps clockwise; a progress of 0.25
            // covers 90 degrees.
            canvas.drawArc(ringRect, -90, progress * 360, false, paint);
        }
    }
}
