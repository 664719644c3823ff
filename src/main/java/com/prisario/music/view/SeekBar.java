/*
 * Draws a horizontal track and rotates the canvas for a vertical bar. The filled part is the
 * progress drawable's level when a drawable is set, or else a painted rounded bar. A thumb is
 * drawn only while enabled, and it grows while pressed. Every progress change goes through
 * updateProgress, which clamps the value, skips no-op changes and calls the listener only when
 * asked. setProgress reports with fromUser false, setProgressInner does not report, and touches
 * report with fromUser true. Any later set call or a touch-down cancels a running animation from
 * setProgress(…, true), so the animation cannot fight the new value.
 */
package com.prisario.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Themed seek bar: a progress drawable (its level follows the progress, so a clip layer fills)
 * with a round thumb while enabled. android:orientation="vertical" makes it grow from bottom to
 * top; android:max and android:progress are read from the layout.
 */
public class SeekBar extends View {
    /**
     * The constructor reads these by the indexes 0, 1 and 2, so the code depends on this order.
     */
    private static final int[] ATTRS = {android.R.attr.orientation, android.R.attr.max, android.R.attr.progress};

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        default void onStartTrackingTouch(SeekBar seekBar) {
        }

        default void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private final float density;
    private final boolean vertical;
    private Drawable progressDrawable;
    private int thumbColor = 0xFFFFFFFF;
    private int max = 100;
    private int progress;
    private OnSeekBarChangeListener listener;
    private ValueAnimator animator;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // In the android:orientation enum, 1 is vertical, and any other value leaves the bar
        // horizontal.
        vertical = a.getInt(0, 0) == 1;
        max = Math.max(1, a.getInt(1, 100));
        // The progress is clamped after max is read, so a layout progress above max starts at max.
        progress = Math.max(0, Math.min(max, a.getInt(2, 0)));
        a.recycle();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A progress cut down by a lower max is not reported to the listener.
        this.max = Math.max(1, max);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        cancelAnimation();
        // Reports the change with fromUser false.
        updateProgress(progress, false, true);
    }

    /**
     * animate moves the bar to the value over a short animation.
     */
    public void setProgress(int progress, boolean animate) {
        cancelAnimation();
        int target = Math.max(0, Math.min(max, progress));
        // Without animation, or when the value is already the target, the value is set at once.
        if (!animate || target == this.progress) {
            updateProgress(target, false, true);
            return;
        }
        animator = ValueAnimator.ofInt(this.progress, target);
        animator.setDuration(300);
        // Each animation frame goes through updateProgress, so the listener hears every
        // intermediate value, with fromUser false.
        animator.addUpdateListener(animation -> updateProgress((Integer) animation.getAnimatedValue(), false, true));
        animator.start();
    }

    /**
     * Sets the value without telling the listener.
     */
    public void setProgressInner(int progress) {
        cancelAnimation();
        updateProgress(progress, false, false);
    }

    public void setProgressDrawable(Drawable drawable) {
        if (progressDrawable != null) {
            // The old drawable is detached so its invalidations no longer reach this view.
            progressDrawable.setCallback(null);
        }
        progressDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbColor = color;
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the progress drawable here lets its own invalidate requests redraw the bar.
        return who == progressDrawable || super.verifyDrawable(who);
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void updateProgress(int value, boolean fromUser, boolean notify) {
        value = Math.max(0, Math.min(max, value));
        // An unchanged value causes no redraw and no listener call.
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (notify && listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    private float getThumbRadius() {
        // For example, at density 3 the thumb radius is 18 px, or 24 px while pressed.
        return (isPressed() ? 8 : 6) * density;
    }

    /**
     * Length of the bar along its direction.
     */
    private int getLength() {
        return vertical ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getThickness() {
        return vertical ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int length = getLength();
        int thickness = getThickness();
        if (length <= 0 || thickness <= 0) {
            return;
        }
        canvas.save();
        // The bar is drawn horizontally; a vertical bar is the same drawing turned to grow upwards.
        if (vertical) {
            // The origin moves to the bottom-left of the padded area and turns −90 degrees, so x
            // runs upwards. Length is then the height and thickness the width.
            canvas.translate(getPaddingLeft(), getHeight() - getPaddingBottom());
            canvas.rotate(-90);
        } else {
            canvas.translate(getPaddingLeft(), getPaddingTop());
        }
        // The 8 dp end inset equals the largest thumb radius, so the thumb stays inside the bar at
        // 0 and at max.
        float inset = 8 * density;
        float trackHeight = 3 * density;
        if (progressDrawable != null && progressDrawable.getIntrinsicHeight() > 0) {
            // A drawable with an intrinsic height sets the track height, capped at the bar's
            // thickness.
            trackHeight = Math.min(thickness, progressDrawable.getIntrinsicHeight());
        }
        float center = thickness / 2f;
        trackRect.set(inset, center - trackHeight / 2f, length - inset, center + trackHeight / 2f);
        float fraction = (float) progress / max;
        if (progressDrawable != null) {
            progressDrawable.setBounds((int) trackRect.left, (int) trackRect.top, (int) trackRect.right, (int) trackRect.bottom);
            // Levels run from 0 to 10000. For example, progress 25 of 100 gives 2500, and a clip
            // drawable shows a quarter.
            progressDrawable.setLevel((int) (fraction * 10000));
            progressDrawable.draw(canvas);
        } else {
            float radius = trackHeight / 2f;
            paint.setColor(0x33FFFFFF);
            canvas.drawRoundRect(trackRect, radius, radius, paint);
            paint.setColor(thumbColor);
            canvas.drawRoundRect(new RectF(trackRect.left, trackRect.top, trackRect.left + trackRect.width() * fraction, trackRect.bottom), radius, radius, paint);
        }
        if (isEnabled()) {
            paint.setColor(thumbColor);
            canvas.drawCircle(trackRect.left + trackRect.width() * fraction, center, getThumbRadius(), paint);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cross size is 24 dp plus padding, and the length takes whatever the parent offers.
        int size = (int) (24 * density);
        if (vertical) {
            setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        } else {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch cancels any running animation so the bar follows the finger.
                cancelAnimation();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The up or cancel position is applied too, before the listener hears the end of
                // tracking.
                trackTouch(event);
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                // Redraws so the thumb goes back to its smaller unpressed size.
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(MotionEvent event) {
        float inset = 8 * density;
        // The touchable length leaves out the same end insets as the track in onDraw, so a touch
        // maps onto the drawn track.
        float length = getLength() - inset * 2;
        if (length <= 0) {
            return;
        }
        // For example, with no padding, density 2 (16 px inset) and width 216, the length is 184.
        // A touch at x 108 gives position 92, fraction 0.5 and progress 50 of 100. A vertical bar
        // measures up from its bottom padding edge.
        float position = vertical ? getHeight() - getPaddingBottom() - event.getY() - inset : event.getX() - getPaddingLeft() - inset;
        // Clamping maps drags past either end to 0 or max.
        float fraction = Math.max(0f, Math.min(1f, position / length));
        updateProgress(Math.round(fraction * max), true, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraws because the thumb is drawn only while the bar is enabled.
        invalidate();
    }
}
