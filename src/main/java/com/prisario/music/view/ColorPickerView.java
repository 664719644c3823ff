/*
 * Keeps the chosen colour as hue, saturation and value in one hsv array, and every other part
 * reads or writes it. onSizeChanged splits the padded area into a square on the left and a 24dp
 * hue bar on the right, with a 16dp gap between them. onDraw paints both areas and their markers
 * from hsv. onTouchEvent picks a target on touch-down, and track turns each touch position into
 * hsv values, redraws and reports the colour. setColor overwrites hsv without calling the
 * listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation/brightness square and a hue bar beside it. Every change made
 * by touch is reported to the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onItemSelected(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    /**
     * Starts at hue 0 with full saturation and value, which is pure red.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private final float density;
    private OnColorChangedListener listener;
    /**
     * 1 while dragging in the square, 2 while dragging on the hue bar.
     */
    private int touchTarget;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float gap = 16 * density;
        float hueWidth = 24 * density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();
        // Math.max keeps the square's right edge from passing its left edge when the view is
        // narrow. The square then has zero width and onDraw draws nothing. For example, at width
        // 300px, density 2 and no padding, the hue bar spans 252 to 300, the gap is 32px and the
        // square spans 0 to 220.
        squareRect.set(left, top, Math.max(left, right - hueWidth - gap), bottom);
        hueRect.set(right - hueWidth, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (squareRect.width() <= 0 || squareRect.height() <= 0) {
            return;
        }
        // The square is shaded from the fully saturated, full-value colour of the current hue,
        // whatever the saturation and value are now.
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader saturation = new LinearGradient(squareRect.left, squareRect.top, squareRect.right, squareRect.top,
                Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(squareRect.left, squareRect.top, squareRect.left, squareRect.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // A white-to-hue gradient across is multiplied by a white-to-black gradient down. The
        // top-left corner is white, the top-right corner is the pure hue and the bottom edge is
        // black.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(squareRect, paint);

        // Stops are placed at hues 0, 60 and so on, and the last stop is red again. The bar
        // therefore runs top to bottom through the full hue circle, matching how track maps y to
        // hue.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        hues[6] = hues[0];
        paint.setShader(new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        // Saturation grows to the right and value falls downward. For example, s=0.5 and v=1 puts
        // the ring at the middle of the top edge.
        float x = squareRect.left + hsv[1] * squareRect.width();
        float y = squareRect.top + (1f - hsv[2]) * squareRect.height();
        canvas.drawCircle(x, y, 6 * density, markerPaint);
        // The hue marker is a 4dp tall outline that sticks out 1dp past each side of the bar.
        float hueY = hueRect.top + hsv[0] / 360f * hueRect.height();
        canvas.drawRect(hueRect.left - density, hueY - 2 * density, hueRect.right + density, hueY + 2 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (squareRect.contains(x, y)) {
                    touchTarget = 1;
                } else if (x >= hueRect.left - 8 * density && y >= hueRect.top && y <= hueRect.bottom) {
                    touchTarget = 2;
                } else {
                    touchTarget = 0;
                    // Returning false on touch-down means the rest of that gesture is not
                    // delivered to this view.
                    return false;
                }
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag once it has started on
                    // the picker.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The touch-down already updates the colour, so a single tap picks a colour
                // without any drag.
                track(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                track(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTarget = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void track(float x, float y) {
        if (touchTarget == 1) {
            hsv[1] = clamp((x - squareRect.left) / squareRect.width());
            // Value is inverted: the top edge gives 1 and the bottom edge gives 0.
            hsv[2] = 1f - clamp((y - squareRect.top) / squareRect.height());
        } else if (touchTarget == 2) {
            // Hue is scaled to the range 0 to 359.9, so the bottom of the bar stays just under
            // 360.
            hsv[0] = clamp((y - hueRect.top) / hueRect.height()) * 359.9f;
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            // Color.HSVToColor gives an opaque colour, so the listener always receives full alpha.
            listener.onItemSelected(Color.HSVToColor(hsv));
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
