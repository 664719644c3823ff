package com.prisario.music.view.square;

import android.view.View;

/**
 * Measuring rules of the square views.
 */
public final class SquareSpec {

    /**
     * Turns the width and height a view may take into the two measure specs it measures itself
     * with.
     */
    public interface SquareSize {
        int[] measure(int width, int height);
    }

    private SquareSpec() {
    }

    /**
     * mode 0: full width, height = width * ratio. mode 1: a square whose side is the available
     * height * ratio.
     */
    public static SquareSize create(final int mode, final float ratio) {
        return new SquareSize() {
            @Override
            public int[] measure(int width, int height) {
                if (mode == 1) {
                    int side = (int) (height * ratio);
                    int spec = View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY);
                    return new int[]{spec, spec};
                }
                return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec((int) (width * ratio), View.MeasureSpec.EXACTLY)};
            }
        };
    }

    /**
     * Without a rule a square view is as tall as it is wide.
     */
    static int[] measure(SquareSize size, int widthMeasureSpec, int heightMeasureSpec) {
        if (size != null) {
            return size.measure(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int spec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        return new int[]{spec, spec};
    }
}
