/*
 * Wraps another drawable, fits it to this drawable's bounds and paints an optional overlay colour
 * over it. onBoundsChange centre-crops the inner drawable when it has an intrinsic size. draw
 * clips to the bounds, so the cropped overflow stays hidden beneath the overlay fill.
 */
package skin;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import theme.WrappingDrawable;

/**
 * Wraps a drawable and draws a colour over it. Bitmap drawables are scaled to cover the bounds,
 * cropping the centre, so a theme picture fills the screen without distortion.
 */
public class ThemeDrawable extends WrappingDrawable {
    /**
     * An ARGB value that stays 0 until set, which draw treats as no overlay.
     */
    private int overlayColor;

    public ThemeDrawable(Drawable drawable) {
        super(drawable);
    }

    public void setOverlayColor(int color) {
        if (overlayColor != color) {
            overlayColor = color;
            // Repaints only when the colour actually changes.
            invalidateSelf();
        }
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (drawable == null) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as colour drawables, and empty bounds take the
        // bounds unchanged.
        if (width <= 0 || height <= 0 || bounds.isEmpty()) {
            drawable.setBounds(bounds);
            return;
        }
        // Centre crop: the larger scale covers both sides.
        float scale = Math.max(bounds.width() / (float) width, bounds.height() / (float) height);
        int scaledWidth = Math.round(width * scale);
        int scaledHeight = Math.round(height * scale);
        // Example: a 100x200 drawable in 300x300 bounds gives scale max(3, 1.5) = 3, size 300x600,
        // left 0 and top -150.
        int left = bounds.left + (bounds.width() - scaledWidth) / 2;
        int top = bounds.top + (bounds.height() - scaledHeight) / 2;
        drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.clipRect(bounds);
        if (drawable != null) {
            drawable.draw(canvas);
        }
        // An alpha byte of zero would make the overlay invisible, so the fill is skipped.
        if ((overlayColor >>> 24) != 0) {
            canvas.drawColor(overlayColor);
        }
        canvas.restoreToCount(save);
    }
}
