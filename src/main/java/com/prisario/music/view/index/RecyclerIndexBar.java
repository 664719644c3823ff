/*
 * Draws a column of section letters and turns touches on it into section numbers. The controller
 * fills it through setSections and setCurrentSection and listens through the package-level
 * listener; the bar keeps its own copy of the letters. Cell height and the column's top are
 * recomputed from the current size and letter count by both onDraw and selectAt, so drawing and
 * hit-testing share the same geometry. While a finger is down a rounded background is drawn behind
 * the column.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical A-Z bar beside a list. It draws the section letters it is given, highlights the
 * current one and reports the section under the finger while it is touched.
 */
public class RecyclerIndexBar extends View {

    interface OnIndexSelectedListener {
        void onIndexSelected(int section);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backgroundRect = new RectF();
    private final List<String> sections = new ArrayList<>();
    /**
     * Upper limit for one letter's cell, 18 dp; cells shrink below it only when the letters do not
     * fit.
     */
    private final float maxCellHeight;
    private int textColor = 0x80FFFFFF;
    private int selectedColor = 0xFFFFFFFF;
    /**
     * -1 means no letter is highlighted.
     */
    private int currentSection = -1;
    private boolean touching;
    private OnIndexSelectedListener listener;

    public RecyclerIndexBar(Context context) {
        this(context, null);
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxCellHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        textPaint.setFakeBoldText(true);
        backgroundPaint.setColor(0x0DFFFFFF);
        // Hidden until setSections supplies at least two letters.
        setVisibility(GONE);
    }

    /**
     * Colours of the touched background, the letters and the current letter.
     */
    public void setColors(int backgroundColor, int textColor, int selectedColor) {
        backgroundPaint.setColor(backgroundColor);
        this.textColor = textColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The bar shows only when there are at least two sections.
     */
    void setSections(List<String> list) {
        sections.clear();
        if (list != null) {
            sections.addAll(list);
        }
        // A highlight past the end of the new list would point at no letter, so it is cleared.
        if (currentSection >= sections.size()) {
            currentSection = -1;
        }
        setVisibility(sections.size() > 1 ? VISIBLE : GONE);
        invalidate();
    }

    void setCurrentSection(int section) {
        if (currentSection != section) {
            currentSection = section;
            invalidate();
        }
    }

    /**
     * Example: 600 px of content height, 26 letters and a cap of 54 px at density 3 give min(54,
     * 23.08) = 23.08 px per cell.
     */
    private float getCellHeight() {
        int count = sections.size();
        if (count == 0) {
            return 0;
        }
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(maxCellHeight, available / count);
    }

    private float getStartY() {
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the column vertically: 5 letters of 54 px in 600 px start (600 - 270) / 2 = 165
        // px below the top padding.
        return getPaddingTop() + (available - getCellHeight() * sections.size()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = sections.size();
        if (count == 0) {
            return;
        }
        float cell = getCellHeight();
        float startY = getStartY();
        if (touching) {
            float radius = getWidth() / 2f;
            backgroundRect.set(0, startY, getWidth(), startY + cell * count);
            canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        }
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Offset that centres the glyphs in each cell; ascent is negative, so this adds half the
        // text height to the cell middle.
        float baseline = cell / 2f - (metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < count; i++) {
            textPaint.setColor(i == currentSection ? selectedColor : textColor);
            canvas.drawText(sections.get(i), x, startY + cell * i + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sections.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Keeps the parent list or pager from taking over the gesture once the finger
                // moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                selectAt(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                selectAt(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void selectAt(float y) {
        float cell = getCellHeight();
        if (cell <= 0) {
            return;
        }
        // The cast truncates toward zero and the clamp maps touches above or below the column to
        // the first or last letter. Example: y 300 with start 165 and cell 54 gives 135 / 54 =
        // 2.5, so section 2.
        int section = (int) ((y - getStartY()) / cell);
        section = Math.max(0, Math.min(sections.size() - 1, section));
        setCurrentSection(section);
        // The listener is called on every down and move, even when the section has not changed.
        if (listener != null) {
            listener.onIndexSelected(section);
        }
        invalidate();
    }
}
