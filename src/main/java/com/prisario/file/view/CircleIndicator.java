/*
 * Shows one dot per ViewPager page in a centred horizontal row and moves a highlighted dot as
 * pages are selected. setViewPager must run first: it reads the pager's current item, rebuilds the
 * dots from the adapter count and registers this view as the pager's page-change listener. Each
 * page event is passed on to an optional outer listener. onPageSelected also swaps the backgrounds
 * of the old and new dot and plays two animators shared by all dots, one for the dot losing
 * selection and one for the dot gaining it. currentPosition records which child index counts as
 * selected.
 */
package com.prisario.file.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.base.indicator.IndicatorAnimator;
import app.base.indicator.IndicatorDrawable;
import app.base.indicator.IndicatorStyleable;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private int itemMargin;
    private int itemWidth;
    private int itemHeight;
    /**
     * Animator resource for the selected dot; replaced from the layout attributes when any are
     * given.
     */
    private int animatorId = IndicatorAnimator.defaultAnimator;
    /**
     * -1 means no separate deselect animator was configured, so init plays the selected animator
     * backwards instead.
     */
    private int unselectedAnimatorId = -1;
    private int selectedDrawable;
    private int unselectedDrawable;
    /**
     * One Animator instance of each kind is reused for every dot, and setTarget moves it from one
     * dot to another, so callers end a running one before retargeting it.
     */
    private Animator selectedAnimator;
    private Animator unselectedAnimator;
    /**
     * Outer listener that receives every page event this view gets from the pager; may stay null.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Child index of the dot treated as selected; onPageSelected deselects this dot before
     * overwriting the field.
     */
    private int currentPosition = 0;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedDrawable = unselectedDrawable = IndicatorDrawable.defaultDrawable;
        init(context, attrs);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 5dp at density 1.5 gives 7.5 +
     * 0.5 = 8.0, so 8px.
     */
    public int dpToPx(float dp) {
        return (int) (dp * this.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Appends one dot of itemWidth by itemHeight with itemMargin on both sides and plays the given
     * animator on it. A running animator is ended first so its previous dot is left at its end
     * state rather than mid-animation.
     */
    private void addIndicator(int backgroundDrawableId, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
        }

        View Indicator = new View(this.getContext());
        Indicator.setBackgroundResource(backgroundDrawableId);
        this.addView(Indicator, this.itemWidth, this.itemHeight);
        // The params are read back after addView because addView(View, int, int) creates
        // LinearLayout params with no margins.
        LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) Indicator.getLayoutParams();
        itemParams.rightMargin = this.itemMargin;
        itemParams.leftMargin = this.itemMargin;
        Indicator.setLayoutParams(itemParams);
        animator.setTarget(Indicator);
        animator.start();
    }

    private void createIndicators(ViewPager viewPager) {
        // Old dots are cleared first so a repeated setViewPager call does not append to an
        // existing row; the pager must already have an adapter.
        this.removeAllViews();
        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }
        // Child 0 gets the selected look and the rest the unselected one; with a count of 3 this
        // adds one selected and two unselected dots.
        this.addIndicator(this.selectedDrawable, this.selectedAnimator);
        for (int i = 1; i < count; ++i) {
            this.addIndicator(this.unselectedDrawable, this.unselectedAnimator);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // -1 serves as the not-set default for the three sizes and for the deselect animator id.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, IndicatorStyleable.attrs);
            this.itemWidth = typedArray.getDimensionPixelSize(IndicatorStyleable.width, -1);
            this.itemHeight = typedArray.getDimensionPixelSize(IndicatorStyleable.height, -1);
            this.itemMargin = typedArray.getDimensionPixelSize(IndicatorStyleable.margin, -1);
            this.animatorId = typedArray.getResourceId(IndicatorStyleable.animator, IndicatorAnimator.defaultAnimator);
            this.unselectedAnimatorId = typedArray.getResourceId(IndicatorStyleable.animatorReverse, -1);
            this.selectedDrawable = typedArray.getResourceId(IndicatorStyleable.drawable, IndicatorDrawable.selectedDrawable);
            this.unselectedDrawable = typedArray.getResourceId(IndicatorStyleable.drawableUnselected, IndicatorDrawable.unselectedDrawable);
            typedArray.recycle();
        }
        // Sizes left at -1 fall back to an 8dp square dot with a 5dp margin on each side.
        this.itemWidth = (this.itemWidth == -1) ? this.dpToPx(8.0F) : this.itemWidth;
        this.itemHeight = (this.itemHeight == -1) ? this.dpToPx(8.0F) : this.itemHeight;
        this.itemMargin = (this.itemMargin == -1) ? this.dpToPx(5.0F) : this.itemMargin;
    }

    private void init(Context context, AttributeSet attrs) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        // Attributes are read before the animators are inflated because they decide which animator
        // ids get loaded.
        this.readAttributes(context, attrs);
        this.selectedAnimator = AnimatorInflater.loadAnimator(context, this.animatorId);
        if (this.unselectedAnimatorId == -1) {
            // A second inflation gives an independent instance, so the two animators can run on
            // different dots at once; the reversing interpolator makes it play from end to start.
            this.unselectedAnimator = AnimatorInflater.loadAnimator(context, this.animatorId);
            this.unselectedAnimator.setInterpolator(new CircleIndicator.ReverseInterpolator());
        } else {
            this.unselectedAnimator = AnimatorInflater.loadAnimator(context, this.unselectedAnimatorId);
        }
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }

        // Both shared animators are ended before retargeting, so a dot still animating from a
        // quick earlier selection snaps to its final state.
        if (this.unselectedAnimator.isRunning()) {
            this.unselectedAnimator.end();
        }
        if (this.selectedAnimator.isRunning()) {
            this.selectedAnimator.end();
        }

        // Both currentPosition and position must be valid child indexes, because getChildAt
        // returns null outside 0..childCount-1. When they are equal, as in the call from
        // setViewPager, the same dot is first deselected and then reselected.
        View currentIndicator = this.getChildAt(this.currentPosition);
        currentIndicator.setBackgroundResource(this.unselectedDrawable);
        this.unselectedAnimator.setTarget(currentIndicator);
        this.unselectedAnimator.start();

        View selectedIndicator = this.getChildAt(position);
        selectedIndicator.setBackgroundResource(this.selectedDrawable);
        this.selectedAnimator.setTarget(selectedIndicator);
        this.selectedAnimator.start();
        this.currentPosition = position;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        // Throws unless setViewPager has run, since this view has to be the pager's listener
        // before it can forward anything.
        if (this.viewPager == null) {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        } else {
            this.pageChangeListener = onPageChangeListener;
            // The pager's single-listener setter replaces whatever listener it held, so this view
            // stays between the pager and the outer listener.
            this.viewPager.setOnPageChangeListener(this);
        }
    }

    /**
     * currentPosition is read before the dots are built. When dots exist, the closing
     * onPageSelected call styles the current page's dot and also reaches any stored listener.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.currentPosition = this.viewPager.getCurrentItem();
        this.createIndicators(viewPager);
        this.viewPager.setOnPageChangeListener(this);
        if (this.getChildCount() > 0) {
            this.onPageSelected(this.currentPosition);
        }
    }

    /**
     * Mirrors the input fraction: 0 maps to 1, 0.25 to 0.75 and 1 to 0, so a forward animator runs
     * from its end values back to its start.
     */
    private class ReverseInterpolator implements Interpolator {
        private ReverseInterpolator() {
        }

        @Override
        public float getInterpolation(float value) {
            return Math.abs(1.0F - value);
        }
    }
}
