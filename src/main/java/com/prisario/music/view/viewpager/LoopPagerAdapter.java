package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter built on reusable page holders. Subclasses give the page count, create a holder,
 * bind it to its position, and tell whether a live holder shows stale data; notifyDataSetChanged
 * rebinds those holders in place. A LoopViewPager shows the pages in an endless loop.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
    private final List<LoopPagerHolder> holders = new ArrayList<>();

    /**
     * Whether the live holder no longer matches the data at its position.
     */
    public abstract boolean needsUpdate(LoopPagerHolder holder);

    public abstract void onBindHolder(LoopPagerHolder holder);

    public abstract LoopPagerHolder onCreateHolder(int position);

    /**
     * The holders of the pages that currently exist.
     */
    public List<LoopPagerHolder> getHolders() {
        return holders;
    }

    LoopPagerHolder instantiateHolder(ViewGroup container, int position) {
        LoopPagerHolder holder = onCreateHolder(position);
        holder.position = position;
        container.addView(holder.view);
        holders.add(holder);
        onBindHolder(holder);
        return holder;
    }

    void destroyHolder(ViewGroup container, Object object) {
        LoopPagerHolder holder = (LoopPagerHolder) object;
        container.removeView(holder.view);
        holders.remove(holder);
    }

    int getHolderPosition(Object object) {
        LoopPagerHolder holder = (LoopPagerHolder) object;
        if (holder.position >= getCount()) {
            return POSITION_NONE;
        }
        if (needsUpdate(holder)) {
            onBindHolder(holder);
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateHolder(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyHolder(container, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof LoopPagerHolder && ((LoopPagerHolder) object).view == view;
    }

    @Override
    public int getItemPosition(Object object) {
        return getHolderPosition(object);
    }

    /**
     * One page: its view and the data position it shows.
     */
    public static class LoopPagerHolder {
        public final View view;
        int position;

        public LoopPagerHolder(View itemView) {
            this.view = itemView;
        }

        public int getPosition() {
            return position;
        }
    }
}
