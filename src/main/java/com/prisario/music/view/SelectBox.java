/*
 * Check box on an image view: with an image it draws that image, otherwise onDraw paints a box and
 * a tick. Every state change runs through the private setSelected, which stores the view's
 * selected state and then tells the listener whether the click handler or a caller made it.
 * onCreateDrawableState adds the checked state while selected, so a tint list keyed on either
 * state colours both the image and the fallback drawing.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

/**
 * Check box drawn as an image (the skin tints it). A click toggles it and reports the change as
 * made by the user; setSelected reports it as made by the code. A click listener set from
 * outside replaces the toggle.
 */
public class SelectBox extends AppCompatImageView {

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF boxRect = new RectF();
    private final Path checkPath = new Path();
    private OnSelectChangedListener listener;

    public SelectBox(Context context) {
        this(context, null);
    }

    public SelectBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registered on super so the toggle is the view's own click handler; each click flips the
        // current state and reports it with byUser true.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected(), true);
            }
        });
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        setSelected(selected, false);
    }

    /**
     * The listener runs on every call, including when selected equals the current state.
     */
    private void setSelected(boolean selected, boolean byUser) {
        super.setSelected(selected);
        if (listener != null) {
            listener.onSelectChanged(this, byUser, selected);
        }
    }

    /**
     * A selected box also reports itself checked, for tints built on either state.
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the checked state merged in below, because
        // mergeDrawableStates needs that free space in the array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (isSelected()) {
            mergeDrawableStates(state, new int[]{android.R.attr.state_checked});
        }
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        // Without an image: an outlined box, filled with a tick when selected.
        ColorStateList tint = ImageViewCompat.getImageTintList(this);
        // The tint is resolved for the current drawable state, which includes checked when
        // selected; without a tint list the box is white.
        int color = tint != null ? tint.getColorForState(getDrawableState(), tint.getDefaultColor()) : 0xFFFFFFFF;
        float density = getResources().getDisplayMetrics().density;
        // The square is centred in the whole view, not the padded area, and capped at 18 dp.
        // Example: a 48 by 48 px view at density 2 gives size min(48, 36) = 36, left and top 6,
        // stroke 4, and a box from 8 to 40 on both axes, inset half a stroke so the outline stays
        // inside the square.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        size = Math.min(size, 18 * density);
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        float stroke = 2 * density;
        boxRect.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
        paint.setColor(color);
        paint.setStrokeWidth(stroke);
        if (isSelected()) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(boxRect, stroke, stroke, paint);
            // The white tick sits over the filled box; its points are fractions of size, so it
            // scales with the box.
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            checkPath.reset();
            checkPath.moveTo(left + size * 0.25f, top + size * 0.5f);
            checkPath.lineTo(left + size * 0.43f, top + size * 0.68f);
            checkPath.lineTo(left + size * 0.76f, top + size * 0.33f);
            canvas.drawPath(checkPath, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(boxRect, stroke, stroke, paint);
        }
    }
}
