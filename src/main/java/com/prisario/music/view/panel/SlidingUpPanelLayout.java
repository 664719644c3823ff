/*
 * Measures a content child and a panel child, then places the panel's top by slideOffset between
 * collapsedTop (offset 0) and collapsedTop minus slideRange (offset 1, the top padding edge); a
 * ViewDragHelper moves it between the two. Touch interception decides when a vertical drag belongs
 * to the panel. The drag callback turns each new top into slideOffset and tells the listeners, and
 * on release settles the panel at 0 or 1, after which settle() names the resulting PanelState.
 * setPanelState only records a state until the first layout, and that layout derives the offset
 * from it; attaching the view and restoring saved state both send the panel through that
 * first-layout path again.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

/**
 * Layout with two children: the page content, and a panel that shows only its top strip
 * (slidingPanelHeight) at the bottom while collapsed and slides up to cover the whole layout when
 * expanded. The panel is dragged vertically; listeners follow the slide offset (0 collapsed, 1
 * expanded) and the settled state.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Settled or moving state of the panel.
     */
    public enum PanelState {
        /**
         * Any offset strictly between 0 and 1 settles as ANCHORED. HIDDEN puts the panel top at or
         * below the layout's bottom edge. DRAGGING covers both finger drags and animated slides.
         */
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        /**
         * Called on each panel move and once after the first layout. The offset is not clamped
         * here; during a slide to HIDDEN it can fall below 0.
         */
        void onPanelSlide(View panel, float slideOffset);

        /**
         * Fired only when the state really changes, so the previous and new states always differ.
         */
        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * In dp per second; the constructor scales it to pixels.
     */
    private static final int MIN_FLING_VELOCITY = 400;

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private final int touchSlop;
    /**
     * Pixel height of the strip shown while collapsed: 60dp unless the slidingPanelHeight
     * attribute sets it.
     */
    private int panelHeight;
    private PanelState panelState = PanelState.COLLAPSED;
    /**
     * The last state other than DRAGGING; it is saved in place of DRAGGING.
     */
    private PanelState lastSettledState = PanelState.COLLAPSED;
    /**
     * 0 with the panel at collapsedTop, 1 at collapsedTop - slideRange.
     */
    private float slideOffset;
    /**
     * Pixels between the collapsed and expanded tops, recomputed on each measure.
     */
    private int slideRange;
    /**
     * While this is true, setPanelState only records the state, and onLayout derives slideOffset
     * from it.
     */
    private boolean firstLayout = true;
    /**
     * Whether the current gesture's down landed on the panel. Moves from any other down never
     * start a drag.
     */
    private boolean touchOnPanel;
    /**
     * Position of the down, used for the slop and direction checks on later moves.
     */
    private float initialX, initialY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        panelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
            panelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_slidingPanelHeight, panelHeight);
            // A TypedArray must be recycled after reading.
            a.recycle();
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        // A sensitivity of 0.5 doubles the helper's own touch slop.
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
        // ViewDragHelper reports release speeds under this minimum as 0, which hands the decision
        // in onViewReleased to its halfway rule.
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY * density);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public PanelState getPanelState() {
        return panelState;
    }

    /**
     * Slides to the given settled state; before the first layout the state is only recorded.
     */
    public void setPanelState(PanelState state) {
        // Ignores null, DRAGGING as a target, and a repeat of the current state. During a drag the
        // state is DRAGGING, so any settled target gets through.
        if (state == null || state == PanelState.DRAGGING || state == panelState) {
            return;
        }
        // Before the first layout there are no measured sizes for topForOffset, so only the state
        // is stored and onLayout places the panel from it.
        if (firstLayout || getPanel() == null) {
            setPanelStateInternal(state);
            return;
        }
        switch (state) {
            case EXPANDED:
                smoothSlideTo(1f);
                break;
            case ANCHORED:
                smoothSlideTo(0.5f);
                break;
            case HIDDEN:
                View panel = getPanel();
                // HIDDEN slides the panel's top to the layout's height, just past the bottom edge;
                // settle() then reports HIDDEN by position.
                if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), getHeight())) {
                    setPanelStateInternal(PanelState.DRAGGING);
                    // Schedules computeScroll for the next frame, which keeps the slide running.
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                break;
            // Only COLLAPSED reaches this branch, since null and DRAGGING were rejected above.
            default:
                smoothSlideTo(0f);
                break;
        }
    }

    public void collapse() {
        setPanelState(PanelState.COLLAPSED);
    }

    /**
     * Back collapses an open panel first. Returns true when Back was used for that.
     */
    public boolean handleBackPressed() {
        // A collapsed, hidden or mid-drag panel leaves Back to the caller.
        if (panelState == PanelState.EXPANDED || panelState == PanelState.ANCHORED) {
            collapse();
            return true;
        }
        return false;
    }

    private View getPanel() {
        // The panel is the second child; with fewer than two children there is none.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void setPanelStateInternal(PanelState state) {
        if (panelState == state) {
            return;
        }
        PanelState previous = panelState;
        panelState = state;
        // DRAGGING never becomes lastSettledState, so a save during a drag keeps the state that
        // last settled before it.
        if (state != PanelState.DRAGGING) {
            lastSettledState = state;
        }
        // Entering or leaving HIDDEN changes the content child's measured height and the panel's
        // top, so layout has to run again.
        if (previous == PanelState.HIDDEN || state == PanelState.HIDDEN) {
            requestLayout();
        }
        View panel = getPanel();
        // Iterates over a copy so a listener can add listeners during the callback without
        // breaking the loop.
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelStateChanged(panel, previous, state);
        }
    }

    private void dispatchSlide(View panel) {
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, slideOffset);
        }
    }

    private int collapsedTop() {
        // Example: measured height 1000, no padding and a 150 strip give 850.
        return getMeasuredHeight() - getPaddingBottom() - panelHeight;
    }

    private int topForOffset(float offset) {
        // With collapsedTop 850 and slideRange 850, offset 1 gives 0 and 0.5 gives 425; the int
        // cast truncates any fraction toward zero.
        return (int) (collapsedTop() - offset * slideRange);
    }

    private void smoothSlideTo(float offset) {
        View panel = getPanel();
        // getPanel() is not null here, because setPanelState returns earlier when there is no
        // panel. smoothSlideViewTo returns false when the panel is already at the target, so the
        // offset is set directly and settle() still names a state.
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topForOffset(offset))) {
            setPanelStateInternal(PanelState.DRAGGING);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            slideOffset = offset;
            settle();
        }
    }

    private void settle() {
        View panel = getPanel();
        // Position is checked first because slideOffset stops updating once the top reaches the
        // layout height.
        if (panel != null && panel.getTop() >= getHeight()) {
            setPanelStateInternal(PanelState.HIDDEN);
        } else if (slideOffset >= 1f) {
            setPanelStateInternal(PanelState.EXPANDED);
        } else if (slideOffset <= 0f) {
            setPanelStateInternal(PanelState.COLLAPSED);
        } else {
            setPanelStateInternal(PanelState.ANCHORED);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so the layout fills all the space it is
        // offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childHeight = innerHeight;
            // The page content stops above the collapsed strip, unless the panel is hidden.
            if (i == 0 && panelState != PanelState.HIDDEN) {
                childHeight -= panelHeight;
            }
            // Every child gets the full inner width. The panel also gets the full inner height, so
            // when expanded it covers the content.
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
        // Example: an inner height of 1000 and a 150 strip give 850; a strip taller than the inner
        // height gives 0.
        slideRange = Math.max(0, innerHeight - panelHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (firstLayout) {
            // COLLAPSED and HIDDEN start at 0, EXPANDED at 1 and ANCHORED at 0.5.
            slideOffset = panelState == PanelState.EXPANDED ? 1f : panelState == PanelState.ANCHORED ? 0.5f : 0f;
        }
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int top = getPaddingTop();
            if (i == 1) {
                // A hidden panel sits at the measured height, out of view. With offset 1 the top
                // lands on the top padding edge.
                top = panelState == PanelState.HIDDEN ? getMeasuredHeight() : topForOffset(slideOffset);
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // Listeners get the initial offset once, so a preset or restored state is reported before
        // any drag.
        if (firstLayout) {
            firstLayout = false;
            View panel = getPanel();
            if (panel != null) {
                dispatchSlide(panel);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        // A disabled layout, one without a panel, or one with a hidden panel takes no touches and
        // drops any drag in progress.
        if (!isEnabled() || panel == null || panelState == PanelState.HIDDEN) {
            dragHelper.cancel();
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = x;
                initialY = y;
                touchOnPanel = dragHelper.isViewUnder(panel, (int) x, (int) y);
                // Lets the helper record the pointer and catch a panel that is still settling
                // under the finger.
                return dragHelper.shouldInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE: {
                if (!touchOnPanel) {
                    return false;
                }
                float dx = x - initialX;
                float dy = y - initialY;
                // With a touchSlop of 24: dy -30 with dx 10 goes on; dx 40 with dy 30 is
                // horizontal and stays with the children.
                if (Math.abs(dy) < touchSlop || Math.abs(dx) > Math.abs(dy)) {
                    return false;
                }
                // An open panel gives a downward drag to its content while that content can still
                // scroll up; a closed one only starts on an upward drag.
                if (dy > 0 && (slideOffset <= 0f || canScrollUp(panel, (int) x, (int) y))) {
                    return false;
                }
                // A fully expanded panel leaves upward drags to its content.
                if (dy < 0 && slideOffset >= 1f) {
                    return false;
                }
                if (dragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING) {
                    // Capturing by hand starts the drag at this layout's slop rather than waiting
                    // for the helper's doubled one.
                    dragHelper.captureChildView(panel, ev.getPointerId(0));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag under way gets the up or cancel so onViewReleased can settle the panel;
                // otherwise the helper is reset.
                if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                    dragHelper.processTouchEvent(ev);
                    return true;
                }
                dragHelper.cancel();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (!isEnabled() || panel == null || panelState == PanelState.HIDDEN) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialX = ev.getX();
            initialY = ev.getY();
            touchOnPanel = dragHelper.isViewUnder(panel, (int) ev.getX(), (int) ev.getY());
            // Returning false for a down off the panel means this view gets no more events from
            // that gesture.
            if (!touchOnPanel) {
                return false;
            }
        }
        // Handles gestures that reach here directly, for example when no child took the down: a
        // move past the slop captures the panel.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING
                && touchOnPanel && Math.abs(ev.getY() - initialY) > touchSlop) {
            dragHelper.captureChildView(panel, ev.getPointerId(0));
        }
        dragHelper.processTouchEvent(ev);
        // Consumes the gesture only when it began on the panel.
        return touchOnPanel;
    }

    /**
     * True when a view under the point inside the panel can still scroll its content up.
     */
    private boolean canScrollUp(View view, int x, int y) {
        // Direction -1 asks whether there is content above, that is, whether the view can still
        // scroll toward its top.
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Converts the point into the view's own coordinates, adding its scroll so children
            // are hit-tested where they are drawn.
            int localX = x - view.getLeft() + view.getScrollX();
            int localY = y - view.getTop() + view.getScrollY();
            // Any visible child under the point that can scroll up, at any depth, is enough to
            // return true.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canScrollUp(child, localX, localY)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void computeScroll() {
        // Advances a slide each frame. When the slide ends the helper goes idle and
        // onViewDragStateChanged settles the panel.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a reattach, the next layout again derives the offset from the state.
        firstLayout = true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // A save during a drag stores where the panel last settled.
        state.panelState = panelState == PanelState.DRAGGING ? lastSettledState : panelState;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        if (saved.panelState != null) {
            panelState = saved.panelState;
            lastSettledState = saved.panelState;
            // Sends the restored state through the first-layout path, which places the panel and
            // reports the offset.
            firstLayout = true;
            requestLayout();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel child can be captured, and only while the layout is enabled.
            return isEnabled() && child == getPanel();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range lets the helper treat vertical moves as drags of the panel.
            return slideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int expandedTop = topForOffset(1f);
            // Keeps drags between the expanded and collapsed tops: with tops of 0 and 850, 900
            // becomes 850 and -20 becomes 0.
            return Math.max(expandedTop, Math.min(top, collapsedTop()));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Holds the panel's left edge still.
            return child.getLeft();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Once the top reaches the layout height, the offset keeps its last value; a
            // slideRange of 0 gives 0 instead of dividing by zero. Example: top 425 with
            // collapsedTop and slideRange both 850 gives 0.5.
            if (top < getHeight()) {
                slideOffset = slideRange == 0 ? 0f : (float) (collapsedTop() - top) / slideRange;
            }
            dispatchSlide(changedView);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float target;
            // Upward flings expand and downward ones collapse. With no speed the halfway rule
            // decides: 0.6 and 0.5 expand, 0.4 collapses.
            if (yvel < 0) {
                target = 1f;
            } else if (yvel > 0) {
                target = 0f;
            } else {
                target = slideOffset >= 0.5f ? 1f : 0f;
            }
            // Released drags aim only at offsets 0 and 1.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(target));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Settling steps leave the state as DRAGGING. Idle means the panel has stopped, so
            // settle() names its state from the final position.
            if (state == ViewDragHelper.STATE_IDLE) {
                settle();
            } else if (state == ViewDragHelper.STATE_DRAGGING) {
                setPanelStateInternal(PanelState.DRAGGING);
            }
        }
    }

    /**
     * Carries the panel state as its enum name, or null.
     */
    static class SavedState extends BaseSavedState {
        PanelState panelState;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            String name = in.readString();
            // valueOf throws on a name that is not one of the constants.
            panelState = name != null ? PanelState.valueOf(name) : null;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(panelState != null ? panelState.name() : null);
        }

        /**
         * Parcelable needs this static CREATOR to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
