/*
 * Gives a view rounded corners by installing an outline provider that rounds the view's bounds,
 * then clipping drawing to that outline. A null view is ignored.
 */
package app.view;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds a view's corners by clipping it to a rounded outline.
 */
public final class CornerUtil {

    private CornerUtil() {
    }

    public static void setCornerRadius(View view, final int radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // Width and height are read at each outline query, so the corners follow later
                // resizes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
