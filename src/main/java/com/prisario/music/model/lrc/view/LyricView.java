/*
 * Keeps one StaticLayout per lyric line, together with that line's top offset, and draws them all
 * shifted by a single scrollY. The layouts are rebuilt when the lyric, size, text size, alignment
 * or typeface changes. The current index comes from the lyric's lookup of play time plus offset. A
 * change of index calls scrollToCurrent, which jumps or animates scrollY to the target from
 * getTargetScroll. Touch sets dragging to suspend that scrolling, and on finger up resumeRunnable
 * is posted to clear dragging and scroll back. Layouts exist only once the view has a width, so
 * onSizeChanged builds them.
 */
package com.prisario.music.model.lrc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import app.lyric.model.LyricInfo;
import lrc.Lyric;
import lrc.LyricLine;

/**
 * Draws a lyric line under line. For a timed lyric the line at the play position (setCurrentTime
 * plus the time offset) is drawn in the current colour and, while auto scroll is on, kept in the
 * middle. The user can drag the text; auto scroll resumes a few seconds after the finger leaves.
 * A tap clicks the view.
 */
public class LyricView extends View {
    private static final long RESUME_DELAY = 3000L;

    public interface OnLyricTextChangeListener {
        /**
         * A new lyric is shown; the info tells whether it is timed.
         */
        void onLyricTextChanged(LyricInfo lyricInfo);
    }

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * layouts and tops are parallel lists: entry i in each is line i of lyric.getLines(); tops are
     * in pixels from the top of the content, without padding.
     */
    private final List<StaticLayout> layouts = new ArrayList<>();
    private final List<Integer> tops = new ArrayList<>();
    private final int touchSlop;
    private final float lineSpacing;
    private Lyric lyric;
    private long currentTime;
    private long timeOffset;
    /**
     * -1 means no line is current.
     */
    private int currentIndex = -1;
    private int currentTextColor = 0xFFFFFFFF;
    private int normalTextColor = 0x99FFFFFF;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private boolean autoScroll = true;
    private boolean dragging;
    private boolean touched;
    /**
     * Pixels of content scrolled past the top padding; negative values push the content down,
     * which is used to centre it.
     */
    private float scrollY;
    private float lastY, downY;
    private int contentHeight;
    private ValueAnimator scrollAnimator;
    private OnLyricTextChangeListener lyricTextChangeListener;

    private final Runnable resumeRunnable = new Runnable() {
        // dragging must be cleared first, because scrollToCurrent returns early while it is set.
        @Override
        public void run() {
            dragging = false;
            scrollToCurrent(true);
        }
    };

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        lineSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setOnLyricTextChangeListener(OnLyricTextChangeListener listener) {
        this.lyricTextChangeListener = listener;
    }

    public void setLyric(Lyric lyric) {
        this.lyric = lyric;
        // The index is reset before updateCurrentLine, so that call scrolls whenever the new lyric
        // has a current line; the explicit scroll that follows covers a lyric with no current
        // line.
        currentIndex = -1;
        scrollY = 0;
        buildLayouts();
        updateCurrentLine(false);
        scrollToCurrent(false);
        invalidate();
        if (lyricTextChangeListener != null) {
            int type = lyric != null && lyric.isTimed() ? LyricInfo.TYPE_TIMED : LyricInfo.TYPE_TEXT;
            // Only the type is filled in; a null lyric is reported as plain text.
            lyricTextChangeListener.onLyricTextChanged(new LyricInfo(null, type, null, null));
        }
    }

    /**
     * Play position in milliseconds.
     */
    public void setCurrentTime(long time) {
        currentTime = time;
        // Animated, so line changes during playback glide instead of jumping.
        updateCurrentLine(true);
    }

    /**
     * Milliseconds added to the play position to find the line (the song's lyric offset).
     */
    public void setTimeOffset(long offset) {
        timeOffset = offset;
        updateCurrentLine(true);
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        relayout();
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setTextAlign(int align) {
        // Any value other than 0 or 2 centres the text.
        alignment = align == 0 ? Layout.Alignment.ALIGN_NORMAL : align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        relayout();
    }

    /**
     * 0 normal, 1 bold, 2 italic, 3 bold italic.
     */
    public void setTextTypeface(int style) {
        // Any value outside 1 to 3 gives the normal style.
        int typefaceStyle = style == 1 ? Typeface.BOLD : style == 2 ? Typeface.ITALIC : style == 3 ? Typeface.BOLD_ITALIC : Typeface.NORMAL;
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, typefaceStyle));
        relayout();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        // Turning it on jumps straight to the current line; turning it off leaves the text where
        // it is.
        if (autoScroll) {
            scrollToCurrent(false);
        }
    }

    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
        invalidate();
    }

    /**
     * Whether the last touch was a tap rather than a drag.
     */
    public boolean isTouched() {
        return touched;
    }

    /**
     * The text of the highlighted line, null when no line is current.
     */
    public String getCurrentLine() {
        return lyric != null && currentIndex >= 0 && currentIndex < lyric.getLines().size()
                ? lyric.getLines().get(currentIndex).getText() : null;
    }

    private void relayout() {
        buildLayouts();
        scrollToCurrent(false);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayout();
    }

    @SuppressWarnings("deprecation")
    private void buildLayouts() {
        // Cleared first so that a zero width or null lyric leaves nothing to draw.
        layouts.clear();
        tops.clear();
        contentHeight = 0;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (lyric == null || width <= 0) {
            return;
        }
        int top = 0;
        for (LyricLine line : lyric.getLines()) {
            // A null text becomes an empty line, which keeps the indices aligned with the lyric's
            // lines.
            String text = line.getText() != null ? line.getText() : "";
            StaticLayout layout = new StaticLayout(text, textPaint, width, alignment, 1f, 0f, false);
            layouts.add(layout);
            tops.add(top);
            top += layout.getHeight() + (int) lineSpacing;
        }
        // The last line has no trailing gap. Example: two 50 px lines with a 24 px gap give tops 0
        // and 74, a final top of 148 and a height of 124; no lines give 0.
        contentHeight = Math.max(0, top - (int) lineSpacing);
    }

    private void updateCurrentLine(boolean animate) {
        int index = lyric != null ? lyric.getLineIndex(currentTime + timeOffset) : -1;
        // Acts only when the index changes, so repeated time updates within one line cost nothing.
        if (index != currentIndex) {
            currentIndex = index;
            scrollToCurrent(animate);
            invalidate();
        }
    }

    /**
     * Scroll that puts the current line in the middle; an untimed lyric starts at the top, or
     * is centred when it fits.
     */
    private float getTargetScroll() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (currentIndex >= 0 && currentIndex < layouts.size()) {
            // Example: a line at top 300 with height 40 in a 600 px area gives 300 + 20 - 300 =
            // 20.
            return tops.get(currentIndex) + layouts.get(currentIndex).getHeight() / 2f - height / 2f;
        }
        if (lyric != null && lyric.isTimed() && !layouts.isEmpty()) {
            // A timed lyric before its first line centres the first line: with a 40 px first line
            // in a 600 px area the result is -280.
            return layouts.get(0).getHeight() / 2f - height / 2f;
        }
        // A text shorter than the area is centred (200 px of content in 600 gives -200); a longer
        // one starts at the top.
        return contentHeight < height ? (contentHeight - height) / 2f : 0f;
    }

    private void scrollToCurrent(boolean animate) {
        // Skips while the user drags, and for a timed lyric while auto scroll is off; an untimed
        // lyric still repositions because its target does not follow playback.
        if (dragging || (!autoScroll && lyric != null && lyric.isTimed())) {
            return;
        }
        float target = getTargetScroll();
        if (scrollAnimator != null) {
            // Cancels the running animation so two animators never fight over scrollY.
            scrollAnimator.cancel();
        }
        // A view that is not shown jumps to the target instead of animating.
        if (!animate || !isShown()) {
            scrollY = target;
            invalidate();
            return;
        }
        scrollAnimator = ValueAnimator.ofFloat(scrollY, target);
        scrollAnimator.setDuration(300);
        scrollAnimator.addUpdateListener(animation -> {
            scrollY = (float) animation.getAnimatedValue();
            invalidate();
        });
        scrollAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layouts.isEmpty()) {
            return;
        }
        // An emphasis lyric draws every line in the current colour.
        boolean emphasis = lyric != null && lyric.isEmphasis();
        int height = getHeight();
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), height - getPaddingBottom());
        for (int i = 0; i < layouts.size(); i++) {
            StaticLayout layout = layouts.get(i);
            float top = getPaddingTop() + tops.get(i) - scrollY;
            // Skips lines that lie wholly outside the view; the test uses the full height rather
            // than the padded area, and the clip trims the rest.
            if (top + layout.getHeight() < 0 || top > height) {
                continue;
            }
            textPaint.setColor(emphasis || i == currentIndex ? currentTextColor : normalTextColor);
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            layout.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                touched = true;
                dragging = false;
                removeCallbacks(resumeRunnable);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                // A drag starts only after the finger passes the touch slop; until then the
                // gesture still counts as a tap.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    touched = false;
                    if (scrollAnimator != null) {
                        scrollAnimator.cancel();
                    }
                    if (getParent() != null) {
                        // Stops the parent from taking over the vertical drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // The limits let the last line reach the middle and the first line come down
                    // to the middle. Example: a 600 px area with 2000 px of content allows scrollY
                    // from -300 to 1700.
                    float max = Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f);
                    float min = -(getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // Moving the finger up lowers y and so raises scrollY, which moves the text
                    // up.
                    scrollY = Math.max(min, Math.min(max, scrollY + lastY - y));
                    invalidate();
                }
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    postDelayed(resumeRunnable, RESUME_DELAY);
                } else {
                    // A tap clicks and also schedules the resume, so the view re-centres three
                    // seconds later even though it was never dragged.
                    performClick();
                    postDelayed(resumeRunnable, RESUME_DELAY);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel without a drag posts nothing.
                if (dragging) {
                    postDelayed(resumeRunnable, RESUME_DELAY);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending resume and the animator so neither touches the view after it leaves
        // the window.
        removeCallbacks(resumeRunnable);
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
