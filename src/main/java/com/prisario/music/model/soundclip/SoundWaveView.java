/*
 * Draws a waveform under a time ruler, shows the selected range between two handles and an amber
 * play-position line, and turns touches into range edits, scrolling or seeks. The wave lines,
 * ruler points, zoom level and milliseconds-per-pixel scale all come from the SoundWaveData
 * instance, which gets the view size through updateLayout. Every screen position passes through
 * timeToX or xToTime, and both depend on scrollOffset, so each change of zoom, size or play
 * position clamps that offset again. Range changes and seeks leave through OnClipChangedListener.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

import audioclip.SoundFile;

/**
 * Waveform of the clip editor with a time ruler, the selected range between two handles, and the
 * play position. The handles are dragged to change the range; elsewhere a drag scrolls a zoomed
 * wave and, once seeking is on, a tap seeks. Times are in milliseconds.
 */
public class SoundWaveView extends View {

    /**
     * Start changes arrive here from setClipLeft with notify true; end changes and seeks come only
     * from touches in onTouchEvent.
     */
    public interface OnClipChangedListener {
        void onStartTimeChanged(int milliseconds);

        void onEndTimeChanged(int milliseconds);

        void onSeek(int milliseconds);
    }

    /**
     * Shortest range the handles can enclose.
     */
    private static final int MIN_RANGE_TIME = 1000;

    /**
     * Reused for every file through setClip rather than replaced, so the view and its zoom level
     * keep one data holder.
     */
    private final SoundWaveData waveData = new SoundWaveData(null);
    private final Paint wavePaint = new Paint();
    private final Paint selectedPaint = new Paint();
    /**
     * Shared by both handles and the progress line; onDraw turns it amber for the progress line
     * and then back to white.
     */
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private SoundFile soundFile;
    private OnClipChangedListener listener;
    /**
     * Range edges in milliseconds; the setters keep 0 <= clipLeft <= clipRight <= duration.
     */
    private int clipLeft;
    private int clipRight;
    /**
     * -1 means there is no play position, and onDraw draws the line only for values of 0 or more.
     */
    private int progress = -1;
    private boolean seek;
    /**
     * Horizontal scroll in pixels, kept between 0 and the maximum from clampScroll.
     */
    private float scrollOffset;
    /**
     * 1 left handle, 2 right handle, 3 scrolling or tapping the wave.
     */
    private int touchTarget;
    /**
     * downX decides whether a drag has passed the touch slop; lastX is the x of the previous move,
     * so each scroll step uses only the latest movement.
     */
    private float downX, lastX;
    /**
     * Set once a drag passes the slop and left set until the next down, so a drag that comes back
     * to its start still cannot seek.
     */
    private boolean moved;

    public SoundWaveView(Context context) {
        this(context, null);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts dp to pixels for the 20 dp ruler, 2 dp handle stroke, 6 dp knob and 24 dp grab
        // reach.
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        wavePaint.setColor(0x80FFFFFF);
        selectedPaint.setColor(0xFFFFFFFF);
        handlePaint.setColor(0xFFFFFFFF);
        handlePaint.setStrokeWidth(2 * density);
        textPaint.setColor(0x99FFFFFF);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnClipChangedListener(OnClipChangedListener listener) {
        this.listener = listener;
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    /**
     * Shows the file with the whole of it selected.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        waveData.setClip(soundFile);
        updateLayout();
        clipLeft = 0;
        // The range is reset to the whole file, so the end is the new clip's duration and a file
        // of null gives 0.
        clipRight = getDuration();
        scrollOffset = 0;
        invalidate();
    }

    public int getDuration() {
        return soundFile == null ? 0 : (int) waveData.getDurationMillis();
    }

    public int getMinRangeTime() {
        return MIN_RANGE_TIME;
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    public int getClipDuration() {
        return clipRight - clipLeft;
    }

    public int getStartFrame() {
        return millisToFrame(clipLeft);
    }

    public int getEndFrame() {
        return millisToFrame(clipRight);
    }

    private int millisToFrame(int milliseconds) {
        if (soundFile == null) {
            return 0;
        }
        // Computed in long so the product cannot overflow int; for example 1000 ms at 44100 Hz
        // with 1152 samples per frame gives 44100000 / 1152000 = 38 frames, the fraction dropped.
        return (int) ((long) milliseconds * soundFile.getSampleRate() / (soundFile.getSamplesPerFrame() * 1000L));
    }

    /**
     * notify also reports the new start to the listener.
     */
    public void setClipLeft(int milliseconds, boolean notify) {
        // Clamped to [0, clipRight], so the start can never pass the end; notify false lets a
        // caller move the start without an echo to the listener.
        clipLeft = Math.max(0, Math.min(milliseconds, clipRight));
        invalidate();
        if (notify && listener != null) {
            listener.onStartTimeChanged(clipLeft);
        }
    }

    public void setClipRight(int milliseconds) {
        // Clamped to [clipLeft, duration]; this setter never calls the listener, so onTouchEvent
        // reports the end itself.
        clipRight = Math.max(clipLeft, Math.min(milliseconds, getDuration()));
        invalidate();
    }

    /**
     * The play position; it is kept in view while playing.
     */
    public void setProgress(int milliseconds) {
        progress = milliseconds;
        float x = timeToX(milliseconds);
        // Scrolls only when the position leaves the area between the paddings, then puts it a
        // third of the width from the left; for example width 900 and x 1000 add 700 to the
        // offset, so x becomes 300 before clamping.
        if (x < getPaddingLeft() || x > getWidth() - getPaddingRight()) {
            scrollOffset = clampScroll(scrollOffset + x - getWidth() / 3f);
        }
        invalidate();
    }

    /**
     * true lets a tap on the wave seek.
     */
    public void setSeek(boolean seek) {
        this.seek = seek;
    }

    public boolean canZoomIn() {
        return waveData.canZoomIn();
    }

    public boolean canZoomOut() {
        return waveData.canZoomOut();
    }

    public void zoomIn() {
        // The time under the view centre is read before the scale changes and recentred
        // afterwards, so zooming keeps the same moment in the middle.
        int center = xToTime(getWidth() / 2f);
        waveData.zoomIn();
        keepInCenter(center);
    }

    public void zoomOut() {
        int center = xToTime(getWidth() / 2f);
        waveData.zoomOut();
        keepInCenter(center);
    }

    /**
     * Takes over the file, range, zoom, position and seek state of the view this one replaces.
     */
    public void setEditorState(SoundWaveView other) {
        if (other == null) {
            return;
        }
        soundFile = other.soundFile;
        waveData.setClip(soundFile);
        // The level is copied after setClip has given the data holder the same file as the other
        // view.
        waveData.setLevel(other.waveData.getLevel());
        clipLeft = other.clipLeft;
        clipRight = other.clipRight;
        progress = other.progress;
        seek = other.seek;
        scrollOffset = other.scrollOffset;
        // Takes effect only once this view has a size; otherwise onSizeChanged applies the layout
        // later.
        updateLayout();
        invalidate();
    }

    private void keepInCenter(int milliseconds) {
        // Zeroing first makes timeToX return the unscrolled position; with padding 0, width 800
        // and the time at pixel 2000 the offset becomes 1600, then clamped.
        scrollOffset = 0;
        scrollOffset = clampScroll(timeToX(milliseconds) - getWidth() / 2f);
        invalidate();
    }

    private float getRulerHeight() {
        return 20 * density;
    }

    private void updateLayout() {
        // Skipped before the first layout pass, when both sizes are 0; onSizeChanged calls it
        // again with real sizes.
        if (getWidth() > 0 && getHeight() > 0) {
            waveData.setLayout(getWidth(), getHeight(), getRulerHeight(), getPaddingLeft(), getPaddingRight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
        // The largest offset depends on the width, so an offset valid for the old size is clamped
        // again.
        scrollOffset = clampScroll(scrollOffset);
    }

    private float clampScroll(float offset) {
        // Counts getLineCount() pixels plus both paddings; with 1500 lines, paddings of 20 and
        // width 1000 the maximum is 540, and when the wave fits the maximum is negative, so the
        // offset stays 0.
        float max = waveData.getLineCount() + getPaddingLeft() + getPaddingRight() - getWidth();
        return Math.max(0, Math.min(offset, Math.max(0, max)));
    }

    /**
     * x on screen of a time.
     */
    private float timeToX(int milliseconds) {
        return getPaddingLeft() + milliseconds / waveData.getMillisPerPixel() - scrollOffset;
    }

    private int xToTime(float x) {
        // Inverse of timeToX, clamped to [0, duration] so taps in the padding or beyond the end
        // still give a valid time.
        int time = (int) ((x + scrollOffset - getPaddingLeft()) * waveData.getMillisPerPixel());
        return Math.max(0, Math.min(time, getDuration()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (soundFile == null) {
            return;
        }
        float top = getRulerHeight();
        float bottom = getHeight();
        // Only the lines for the visible pixels plus one are fetched, from the offset minus the
        // left padding, capped at the line count.
        int first = (int) Math.max(0, scrollOffset - getPaddingLeft());
        int last = (int) Math.min(waveData.getLineCount(), first + getWidth() + 1);
        canvas.save();
        canvas.translate(-scrollOffset, 0);
        float[] lines = waveData.getVisibleLines(first, last);
        canvas.drawLines(lines, wavePaint);
        canvas.restore();

        float left = timeToX(clipLeft);
        float right = timeToX(clipRight);
        // The selected part is drawn again in full white, clipped to the range.
        canvas.save();
        // The clip is kept inside the view; when the whole range lies off one side the rectangle
        // is empty and nothing is redrawn.
        canvas.clipRect(Math.max(0, left), top, Math.min(getWidth(), right), bottom);
        canvas.translate(-scrollOffset, 0);
        canvas.drawLines(lines, selectedPaint);
        canvas.restore();

        for (Object point : waveData.getTimePoints()) {
            SoundWaveData.TimePoint timePoint = (SoundWaveData.TimePoint) point;
            // The point time is used as an unscrolled x, and ticks outside the view are skipped.
            float x = timePoint.time - scrollOffset;
            if (x >= 0 && x <= getWidth()) {
                canvas.drawLine(x, top - 4 * density, x, top, textPaint);
                canvas.drawText(timePoint.label, x + 2 * density, top - 6 * density, textPaint);
            }
        }

        // Each knob is centred one radius above the bottom, so it rests on the bottom edge.
        float knob = 6 * density;
        canvas.drawLine(left, top, left, bottom, handlePaint);
        canvas.drawCircle(left, bottom - knob, knob, handlePaint);
        canvas.drawLine(right, top, right, bottom, handlePaint);
        canvas.drawCircle(right, bottom - knob, knob, handlePaint);
        if (progress >= 0) {
            float x = timeToX(progress);
            handlePaint.setColor(0xFFFFC107);
            canvas.drawLine(x, top, x, bottom, handlePaint);
            handlePaint.setColor(0xFFFFFFFF);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view or one without a file returns false, so the touch goes to other views.
        if (!isEnabled() || soundFile == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                lastX = x;
                moved = false;
                float reach = 24 * density;
                float leftDistance = Math.abs(x - timeToX(clipLeft));
                float rightDistance = Math.abs(x - timeToX(clipRight));
                // On a tie the right handle wins; for example distances of 10 px to both handles
                // pick the right one, and a touch farther than 24 dp from both scrolls or taps the
                // wave.
                if (rightDistance <= reach && rightDistance <= leftDistance) {
                    touchTarget = 2;
                } else if (leftDistance <= reach) {
                    touchTarget = 1;
                } else {
                    touchTarget = 3;
                }
                if (getParent() != null) {
                    // Keeps a parent from taking over the gesture once it has started, so handle
                    // drags and scrolls are not cut off.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop) {
                    moved = true;
                }
                if (touchTarget == 1) {
                    // Keeps the start at least MIN_RANGE_TIME before the end; with clipRight 3000
                    // a drag to 2500 ms gives 2000, and a negative result becomes 0.
                    int time = Math.min(xToTime(x), clipRight - MIN_RANGE_TIME);
                    if (time != clipLeft) {
                        setClipLeft(Math.max(0, time), true);
                    }
                } else if (touchTarget == 2) {
                    // Keeps the end at least MIN_RANGE_TIME after the start, then within the
                    // duration; with clipLeft 2000 a drag to 2400 ms gives 3000.
                    int time = Math.max(xToTime(x), clipLeft + MIN_RANGE_TIME);
                    time = Math.min(time, getDuration());
                    if (time != clipRight) {
                        setClipRight(time);
                        if (listener != null) {
                            listener.onEndTimeChanged(clipRight);
                        }
                    }
                } else if (moved) {
                    // The offset moves against the finger, so dragging right by 50 px lowers the
                    // offset by 50 and the wave follows the finger.
                    scrollOffset = clampScroll(scrollOffset + lastX - x);
                    invalidate();
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                // Seeks only on a wave touch that never passed the slop, and only after
                // setSeek(true).
                if (touchTarget == 3 && !moved && seek && listener != null) {
                    listener.onSeek(xToTime(x));
                }
                // Cleared so that moves of a later gesture do nothing until a new down picks a
                // target.
                touchTarget = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchTarget = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
