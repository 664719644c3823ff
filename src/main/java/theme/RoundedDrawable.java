/*
 * Draws a wrapped drawable clipped to a rounded rectangle. onBoundsChange gives the inner drawable
 * the same bounds and rebuilds the clip path, draw clips to that path, and getOutline reports the
 * same rounded shape for shadows. The path is empty until bounds are first set.
 */
package theme;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable clipped to a rectangle with rounded corners.
 */
public class RoundedDrawable extends WrappingDrawable {
    private final float radius;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundedDrawable(Drawable drawable, int radius) {
        super(drawable);
        this.radius = radius;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
        rect.set(bounds);
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // Restoring to the saved count keeps the clip from leaking into later drawing on the same
        // canvas.
        int save = canvas.save();
        canvas.clipPath(path);
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setRoundRect(getBounds(), radius);
    }
}
