/*
 * Maps a small data set onto a long virtual page range, so swiping rarely reaches an end. The
 * inner LoopAdapter reports count × LOOP_COUNT pages and turns each virtual position into a data
 * position with a modulo before it asks the LoopPagerAdapter for a holder. setCurrentItem goes the
 * other way and picks the virtual page near the current one that shows the wanted data position.
 * getCurrentItem and the listener wrapper map virtual positions back to data positions. A
 * DataSetObserver on the wrapped adapter passes its data changes on to the pager.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that shows the pages of a LoopPagerAdapter in an endless loop (with more than one
 * page). Positions given to and reported by it are data positions; its listener also tells
 * whether a page change came from the user's swipe.
 */
public class LoopViewPager extends ViewPager {
    /**
     * How many times the data is repeated on each side of the start.
     */
    private static final int LOOP_COUNT = 200;

    public interface OnLoopPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * byUser is true when the selection falls between the start of a drag and the pager coming
         * to rest, so the settle after a swipe counts as the user's and a programmatic smooth
         * scroll does not.
         */
        void onPageSelected(int position, boolean byUser);

        void onPageScrollStateChanged(int state);
    }

    /**
     * The caller's adapter; the wrapper set on the pager delegates to it, and getRealCount reads
     * its count.
     */
    private LoopPagerAdapter loopAdapter;
    private boolean userScroll;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        loopAdapter = adapter;
        // A null adapter clears the pager, and getRealCount then falls back to 0.
        super.setAdapter(adapter != null ? new LoopAdapter(adapter) : null);
        if (adapter != null) {
            // With more than one page this jumps to the middle of the virtual range, so the user
            // can swipe about 100 loops either way.
            setCurrentItem(0, false);
        }
    }

    private int getRealCount() {
        return loopAdapter != null ? loopAdapter.getCount() : 0;
    }

    private int toRealPosition(int position) {
        int count = getRealCount();
        // A virtual position 503 with 5 pages is data position 3; with no pages every position
        // reads as 0.
        return count == 0 ? 0 : position % count;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Moves to the data position by the shortest way from the page shown now.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = getRealCount();
        // With one page or none the wrapper does not loop, so the item goes through unchanged,
        // clamped at 0.
        if (count <= 1) {
            super.setCurrentItem(Math.max(0, item), smoothScroll);
            return;
        }
        // Brings any int into 0..count-1: with count 5, -1 becomes 4 and 7 becomes 2.
        item = ((item % count) + count) % count;
        int current = super.getCurrentItem();
        int virtualCount = count * LOOP_COUNT;
        // Within one loop of either end of the virtual range, the pager jumps back to the middle
        // without animation, so later moves still have pages on both sides.
        if (current < count || current >= virtualCount - count) {
            current = (LOOP_COUNT / 2) * count;
            smoothScroll = false;
        }
        // Example with 5 pages from the start (current 500): item 3 gives target 503, and 3 > 5/2,
        // so the target becomes 498, two pages back instead of three forward.
        int base = current - current % count;
        int target = base + item;
        if (target - current > count / 2) {
            target -= count;
        } else if (current - target > count / 2) {
            target += count;
        }
        super.setCurrentItem(target, smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        return toRealPosition(super.getCurrentItem());
    }

    public void addOnPageChangeListener(final OnLoopPageChangeListener listener) {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(toRealPosition(position), userScroll);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // One flag is shared by every wrapped listener: a drag raises it, idle lowers it,
                // and settling leaves it as it was.
                if (state == SCROLL_STATE_DRAGGING) {
                    userScroll = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    userScroll = false;
                }
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Repeats the data positions of the wrapped adapter.
     */
    private class LoopAdapter extends PagerAdapter {
        private final LoopPagerAdapter adapter;
        /**
         * The count seen at the last data change; getItemPosition compares against it to spot a
         * change in page count.
         */
        private int lastCount;

        LoopAdapter(LoopPagerAdapter adapter) {
            this.adapter = adapter;
            this.lastCount = adapter.getCount();
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The pager is notified before lastCount moves on, so the getItemPosition
                    // calls made during the notification still see the old count and rebuild every
                    // page.
                    notifyDataSetChanged();
                    lastCount = LoopAdapter.this.adapter.getCount();
                }
            });
        }

        @Override
        public int getCount() {
            int count = adapter.getCount();
            // With one page or none the virtual range is the data itself, so no looping takes
            // place.
            return count <= 1 ? count : count * LOOP_COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each virtual position asks for a holder at its data position, so several pages on
            // screen can show the same data when the count is small.
            return adapter.instantiateHolder(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyHolder(container, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // A new page count moves every page, so all of them are rebuilt.
            if (adapter.getCount() != lastCount) {
                return POSITION_NONE;
            }
            // With the same count, the wrapped adapter decides, and it rebinds a stale holder in
            // place.
            return adapter.getHolderPosition(object);
        }
    }
}
