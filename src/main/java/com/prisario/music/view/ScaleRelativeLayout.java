/*
 * Measures itself at the size it is given and measures its children in a larger area of that size
 * divided by scale. dispatchDraw then shrinks the canvas by the same factor, so a screen-sized
 * layout fits the box. The scale is shared state: onMeasure sets it and dispatchDraw uses it, so
 * drawing always uses the scale from the last measure. When the intercept flag is set, every touch
 * is taken and consumed here and never reaches a child.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that lays its children out at screen size and draws them scaled down to fit
 * its own size, as a preview of a whole screen. It can swallow all touches.
 */
public class ScaleRelativeLayout extends RelativeLayout {
    private boolean interceptTouchEvent;
    private float scale = 1f;

    public ScaleRelativeLayout(Context context) {
        super(context);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no height limit, the height follows the screen's aspect ratio. For example,
            // width 540 on a 1080×2340 screen gives 1170.
            height = (int) ((float) width * metrics.heightPixels / metrics.widthPixels);
        }
        // The scale never goes above 1, so the content is only shrunk. In the example, 540/1080
        // and 1170/2340 both give 0.5, so the children are measured at 1080×2340.
        scale = Math.min(1f, Math.min((float) width / metrics.widthPixels, (float) height / metrics.heightPixels));
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (width / scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (height / scale), MeasureSpec.EXACTLY));
        // This replaces the size the super call measured with the given size, so the parent sees
        // the small box.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is set, the gesture is taken from the children here and then consumed by
        // onTouchEvent.
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interceptTouchEvent || super.onTouchEvent(event);
    }
}
