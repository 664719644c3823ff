/*
 * Adapter base that maps the scroll position of its RecyclerView to a 0–1 progress value and back.
 * Attaching the adapter registers a data observer and builds an OffsetCalculator that matches the
 * layout manager. The calculator holds a start offset for every position and the total content
 * height, and it is rebuilt on full data changes and on refresh. Any CalculatorListener is handed
 * each new calculator. getProgress and setProgress do nothing useful when there is no calculator,
 * for example before attachment or with a layout manager that is neither grid nor linear.
 */
package adapter;

import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FastScroller extends RecyclerView.Adapter {

    private OffsetCalculator calculator;
    private RecyclerView recyclerView;
    private CalculatorListener listener;

    private final RecyclerView.AdapterDataObserver dataObserver = new AutoRefreshDataObserver() {
        @Override
        public void onChanged() {
            // A full data-set change invalidates every stored offset, so the calculator is rebuilt
            // from scratch.
            rebuildCalculator();
        }
    };

    public float getProgress() {
        return calculator == null ? 0F : calculator.computeProgress();
    }

    public void refresh() {
        // Only rebuilds while attached and after a calculator has already been made.
        if (recyclerView != null && calculator != null) {
            rebuildCalculator();
        }
    }

    public void setProgress(float progress) {
        if (calculator == null) {
            return;
        }
        calculator.scrollToProgress(progress);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The observer is registered only while attached and is removed in
        // onDetachedFromRecyclerView, so it does not outlive the view.
        registerAdapterDataObserver(dataObserver);
        this.recyclerView = recyclerView;
        rebuildCalculator();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterAdapterDataObserver(dataObserver);
        this.recyclerView = null;
    }

    public void setListener(CalculatorListener listener) {
        this.listener = listener;
        if (listener != null && calculator != null) {
            // A listener set after the calculator exists is told about it right away instead of
            // waiting for the next rebuild.
            listener.onCalculatorChanged(calculator);
        }
    }

    private void rebuildCalculator() {
        if (calculator != null) {
            calculator = null;
        }
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or grids would
        // get the linear calculator.
        if (layoutManager instanceof GridLayoutManager) {
            calculator = new GridOffsetCalculator(recyclerView, (GridLayoutManager) layoutManager, this);
        } else if (layoutManager instanceof LinearLayoutManager) {
            calculator = new LinearOffsetCalculator(recyclerView, (LinearLayoutManager) layoutManager, this);
        } else {
            // With any other layout manager the calculator stays null, and progress reads as 0
            // while setProgress does nothing.
            return;
        }
        calculator.computeOffsets();
        if (listener != null) {
            listener.onCalculatorChanged(calculator);
        }
    }

    protected abstract int getSpanSize(int viewType);

    private static class GridOffsetCalculator extends OffsetCalculator {

        private final int spanCount;
        private final GridLayoutManager.SpanSizeLookup spanSizeLookup;
        private int rowUsed;

        public GridOffsetCalculator(RecyclerView recyclerView, GridLayoutManager layoutManager, FastScroller owner) {
            super(recyclerView, layoutManager, owner);
            spanCount = layoutManager.getSpanCount();
            spanSizeLookup = layoutManager.getSpanSizeLookup();
        }

        @Override
        public void assignOffset(int position, int viewType, int itemCount, int height) {
            int spanSize = spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(position);
            // Start a new row when the item does not fit into the current one
            if (rowUsed + spanSize > spanCount) {
                rowUsed = spanSize;
                offsets[position] = (totalHeight += height);
            } else {
                rowUsed += spanSize;
                offsets[position] = totalHeight;
            }
            if (position == itemCount - 1 && rowUsed > 0) {
                totalHeight += height;
            }
        }
    }

    private static class LinearOffsetCalculator extends OffsetCalculator {
        public LinearOffsetCalculator(RecyclerView recyclerView, LinearLayoutManager layoutManager, FastScroller owner) {
            super(recyclerView, layoutManager, owner);
        }

        @Override
        protected void assignOffset(int position, int viewType, int itemCount, int height) {
            // Each item starts where the previous one ended. With height h, the offsets are 0, h,
            // 2h and so on, and the total is count × h.
            offsets[position] = totalHeight;
            totalHeight += height;
        }
    }

    public interface CalculatorListener {
        void onCalculatorChanged(OffsetCalculator calculator);
    }

    public static abstract class OffsetCalculator {
        protected final RecyclerView recyclerView;
        protected final LinearLayoutManager layoutManager;
        protected final FastScroller owner;
        protected int[] offsets;
        protected int totalHeight;

        public OffsetCalculator(RecyclerView recyclerView, LinearLayoutManager layoutManager, FastScroller owner) {
            this.recyclerView = recyclerView;
            this.layoutManager = layoutManager;
            this.owner = owner;
        }

        /**
         * Example: total 1000 and visible 400 give a maximum offset of 600. If the first visible
         * item starts at 300 and its view top is -50, the offset is 350 and progress is about
         * 0.58. Content that fits on screen always reports 0.
         */
        public float computeProgress() {
            if (offsets == null) return 0F;
            int visibleHeight = recyclerView.getHeight();
            if (visibleHeight == 0) return 0F;
            if (totalHeight <= visibleHeight) return 0F;
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            if (firstPosition < 0 || firstPosition >= offsets.length) return 0F;

            int offset = offsets[firstPosition];
            View firstView = layoutManager.getChildAt(0);
            if (firstView != null) {
                offset -= firstView.getTop();
            }
            int maxOffset = totalHeight - visibleHeight;
            return (float) offset / (float) maxOffset;
        }

        public int getTotalHeight() {
            return totalHeight;
        }

        /**
         * Must run before progress can be computed. The per-item height comes from
         * owner.getSpanSize and is cached per view type in the SparseIntArray, so it is queried
         * once per type.
         */
        final void computeOffsets() {
            int itemCount = owner.getItemCount();
            offsets = new int[itemCount];
            totalHeight = 0;
            SparseIntArray spanSizes = new SparseIntArray();
            for (int position = 0; position < itemCount; position++) {
                int viewType = owner.getItemViewType(position);
                int spanSizeIndex = spanSizes.indexOfKey(viewType);
                int spanSize;
                if (spanSizeIndex >= 0) {
                    spanSize = spanSizes.valueAt(spanSizeIndex);
                } else {
                    spanSize = owner.getSpanSize(viewType);
                    spanSizes.put(viewType, spanSize);
                }
                assignOffset(position, viewType, itemCount, spanSize);
            }
        }


        protected abstract void assignOffset(int position, int viewType, int itemCount, int height);

        public void scrollToProgress(float progress) {
            if (offsets == null) return;
            int viewHeight = recyclerView.getHeight();
            if (viewHeight == 0) return;
            if (totalHeight <= viewHeight) return;
            // Example: progress 0.5 with total 1000 and view 400 gives target 300. The scan then
            // picks the first position whose offset is at least 300. The scan expects offsets that
            // never decrease, which holds when heights are not negative.
            int target = (int) (progress * (totalHeight - viewHeight));
            int foundPosition = -1;
            for (int i = 0; i < offsets.length; i++) {
                if (offsets[i] >= target) {
                    foundPosition = i;
                    break;
                }
            }
            // When every offset is below the target, the last position is used. An empty list
            // never gets here because its total height of 0 fails the check above.
            if (foundPosition == -1) {
                foundPosition = offsets.length - 1;
            }
            layoutManager.scrollToPositionWithOffset(foundPosition, Math.abs(offsets[foundPosition] - target));
        }
    }
}
