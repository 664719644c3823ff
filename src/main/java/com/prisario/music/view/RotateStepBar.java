/*
 * Draws a faint 270 degree track arc, a white arc covering progress/max of it, and a dot at the
 * end of the filled part. Touch input turns the finger's angle around the view centre into a whole
 * step and stores it in the same progress field that onDraw reads. The listener hears each step
 * change and the start and end of each touch. setProgress clamps the value and redraws without
 * calling the listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rotary knob: a 270 degree ring whose filled part shows the progress (0..max, android:max,
 * 20 steps by default). Turning it with a finger changes the progress in whole steps.
 */
public class RotateStepBar extends View {
    private static final int[] ATTRS = {android.R.attr.max};
    /**
     * These are Canvas angles: 0 is three o'clock and angles grow clockwise. The ring runs from
     * 135 (lower left) to 45 (lower right), which leaves a 90 degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    public interface OnRotateChangedListener {
        void onRotateChanged(RotateStepBar rotateStepBar, int progress);

        void onRotateTouchChanged(RotateStepBar rotateStepBar, boolean begin);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final float density;
    private int max;
    private int progress;
    private OnRotateChangedListener listener;

    public RotateStepBar(Context context) {
        this(context, null);
    }

    public RotateStepBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateStepBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // max is at least 1, so the divisions by max in onDraw and trackTouch never divide by
        // zero.
        max = Math.max(1, a.getInt(0, 20));
        a.recycle();
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled knob is dimmed, and onTouchEvent ignores touches while it is disabled.
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = 4 * density;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Taking one stroke width off keeps the stroked arc, half of which lies outside the
        // radius, inside the square.
        float radius = size / 2f - stroke;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(ringRect, START_ANGLE, SWEEP_ANGLE, false, paint);
        // For example, progress 5 of 20 fills 67.5 degrees.
        float sweep = SWEEP_ANGLE * progress / max;
        paint.setColor(0xFFFFFFFF);
        // At zero progress no filled arc is drawn, but the dot still marks the start.
        if (sweep > 0) {
            canvas.drawArc(ringRect, START_ANGLE, sweep, false, paint);
        }
        // The pointer dot sits inside the ring at the current angle.
        double angle = Math.toRadians(START_ANGLE + sweep);
        // The dot, whose radius is one stroke width, sits three stroke widths inside the ring.
        float inner = radius - stroke * 3;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx + (float) (Math.cos(angle) * inner), cy + (float) (Math.sin(angle) * inner), stroke, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // A scrolling parent must not take over the drag once the knob is being
                    // turned.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onRotateTouchChanged(this, true);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onRotateTouchChanged(this, false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(MotionEvent event) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // atan2 with y growing downwards gives −180..180 degrees clockwise from three o'clock,
        // which matches the Canvas angles used for drawing.
        double degrees = Math.toDegrees(Math.atan2(event.getY() - cy, event.getX() - cx));
        // Angle measured from the start of the ring, clockwise, in 0..360.
        double fromStart = (degrees - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // In the gap at the bottom the nearer end is taken.
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        // For example, 135 of 270 degrees with max 20 rounds to step 10.
        int value = (int) Math.round(fromStart / SWEEP_ANGLE * max);
        // The listener hears only changes of whole steps, not every finger movement.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onRotateChanged(this, progress);
            }
        }
    }
}
