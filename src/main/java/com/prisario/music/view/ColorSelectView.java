/*
 * Draws a row of equal-width cells, each holding a circle in the colour at the same index of
 * colors, and rings any circle equal to color. colors is a copy of the six presets, and setColor
 * resets it; a colour not among the presets replaces the first slot. When a touch is lifted, its x
 * position is mapped to a cell index, and that colour is selected and reported. setColor does not
 * report.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of round colour swatches. The swatch of the current colour is ringed; a colour that is
 * not among the presets takes the first place. Tapping a swatch reports its colour.
 */
public class ColorSelectView extends View {
    private static final int[] PRESETS = {0xFFFFFFFF, 0xFFFF4081, 0xFFFFC107, 0xFF4CAF50, 0xFF03A9F4, 0xFF7C4DFF};

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The copy lets the code write colors[0] without changing PRESETS.
     */
    private final int[] colors = PRESETS.clone();
    private final float density;
    private int color = PRESETS[0];
    private OnColorChangedListener listener;

    public ColorSelectView(Context context) {
        this(context, null);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
    }

    public void setColor(int color) {
        this.color = color;
        boolean preset = false;
        for (int value : PRESETS) {
            if (value == color) {
                preset = true;
                break;
            }
        }
        // Restoring the presets first means a custom colour does not linger. For example,
        // setColor(custom) followed by setColor(0xFFFF4081) puts white back in slot 0.
        System.arraycopy(PRESETS, 0, colors, 0, PRESETS.length);
        if (!preset) {
            colors[0] = color;
        }
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private float getCellWidth() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / colors.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getCellWidth();
        if (cell <= 0) {
            return;
        }
        float cy = getHeight() / 2f;
        // The radius fits the smaller of the cell width and the padded height, less 4dp so the
        // ring drawn 3dp outside it still fits. For example, with a 60px cell, 50px height and
        // density 2, the radius is 25 - 8 = 17px and the ring is at 23px.
        float radius = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - 4 * density;
        for (int i = 0; i < colors.length; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius, paint);
            if (colors[i] == color) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                paint.setColor(0xFFFFFFFF);
                canvas.drawCircle(cx, cy, radius + 3 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Touch-down is consumed so that the up event of the same gesture reaches this view.
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float cell = getCellWidth();
            if (cell > 0) {
                // The float cast truncates toward zero, so a touch less than one cell left of the
                // content still maps to cell 0. For example, with 50px cells, an offset of 130
                // gives index 2, and an offset of -10 gives 0. Touches past the last cell give an
                // index that the range check below rejects.
                int index = (int) ((event.getX() - getPaddingLeft()) / cell);
                if (index >= 0 && index < colors.length) {
                    color = colors[index];
                    invalidate();
                    if (listener != null) {
                        listener.onColorChanged(color);
                    }
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
