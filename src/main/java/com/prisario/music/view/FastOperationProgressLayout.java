/*
 * Sends all touches to a GestureDetector. With no real song, onDown does not consume the touch, so
 * double taps and long presses are not acted on. A double tap picks a side, counts taps in the
 * series and calls onSeek. flash then runs a 600ms fade whose alpha dispatchDraw uses to paint a
 * circle and two arrows over the children. A long press calls onAlbumClick.
 */
package com.prisario.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.prisario.music.entity.Music;

/**
 * Layout around the album art of the play page. A double tap on its left half seeks back, on its
 * right half forward (with a short arrow flash on that side); a long press is the album tap.
 * Nothing reacts while no real song is set.
 */
public class FastOperationProgressLayout extends FrameLayout {

    public interface OnSeekListener {
        void onAlbumClick();

        /**
         * mode 0 seeks backward, 1 forward; animType is the number of taps in the series.
         */
        void onSeek(int mode, int animType);
    }

    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();
    private OnSeekListener listener;
    private Music music;
    /**
     * This is -1 until the first double tap, then the side of the latest flash.
     */
    private int flashMode = -1;
    private float flashAlpha;
    /**
     * Counts the double taps in the current series on one side, as computed in onDoubleTap.
     */
    private int tapCount;
    private ValueAnimator flashAnimator;

    public FastOperationProgressLayout(Context context) {
        this(context, null);
    }

    public FastOperationProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastOperationProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // With no real song, the touch-down is not consumed here. Unless the FrameLayout
                // consumes it, the rest of the gesture does not reach this view.
                return hasMusic();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int mode = e.getX() < getWidth() / 2f ? 0 : 1;
                // A series continues only on the same side while the last flash is still fading,
                // and otherwise restarts at 1. For example, three quick double taps on the right
                // report 1, 2 and 3, and a following tap on the left reports 1.
                tapCount = flashMode == mode && flashAlpha > 0 ? tapCount + 1 : 1;
                if (listener != null) {
                    listener.onSeek(mode, tapCount);
                }
                flash(mode);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null && hasMusic()) {
                    listener.onAlbumClick();
                }
            }
        });
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    private boolean hasMusic() {
        // A song whose id is -1 counts as no song.
        return music != null && music.getId() != -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is asked first, and the FrameLayout's own handling is the fallback.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void flash(int mode) {
        flashMode = mode;
        if (flashAnimator != null) {
            // Cancelling the running fade leaves only one animator writing flashAlpha, and the new
            // fade starts again from full strength.
            flashAnimator.cancel();
        }
        flashAnimator = ValueAnimator.ofFloat(1f, 0f);
        flashAnimator.setDuration(600);
        flashAnimator.addUpdateListener(animation -> {
            flashAlpha = (float) animation.getAnimatedValue();
            invalidate();
        });
        flashAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (flashMode < 0 || flashAlpha <= 0) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        // The flash is centred a quarter of the width in from the tapped side.
        float cx = flashMode == 0 ? width / 4f : width * 3 / 4f;
        float cy = height / 2f;
        float size = Math.min(width, height) / 10f;
        paint.setColor(0x66000000);
        // The circle's alpha falls from 0x66 to 0 as the flash fades, and the arrows' alpha falls
        // from 255.
        paint.setAlpha((int) (0x66 * flashAlpha));
        canvas.drawCircle(cx, cy, size * 2, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setAlpha((int) (255 * flashAlpha));
        // Two arrow heads pointing in the seek direction.
        float direction = flashMode == 0 ? -1 : 1;
        arrowPath.reset();
        for (int i = 0; i < 2; i++) {
            // Two heads one size apart. For forward, the tips are at cx+0.9·size and cx-0.1·size,
            // and each head extends one size back from its tip.
            float tip = cx + direction * (size * 0.9f - i * size);
            arrowPath.moveTo(tip, cy);
            arrowPath.lineTo(tip - direction * size, cy - size * 0.7f);
            arrowPath.lineTo(tip - direction * size, cy + size * 0.7f);
            arrowPath.close();
        }
        canvas.drawPath(arrowPath, paint);
    }
}
