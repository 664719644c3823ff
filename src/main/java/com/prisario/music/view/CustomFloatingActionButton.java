package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Floating button of the list pages. It is attached to the list shown by the current page: it
 * then shows, hides while the list scrolls down and comes back when it scrolls up. Attaching
 * (null, null) detaches and hides it.
 */
public class CustomFloatingActionButton extends FloatingActionButton {
    private RecyclerView recyclerView;
    private boolean shown = true;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                hide();
            } else if (dy < 0 && shown) {
                show();
            }
        }
    };

    public CustomFloatingActionButton(Context context) {
        super(context);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNormalColor(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * false hides the button and keeps it hidden until it is allowed again.
     */
    public void setShown(boolean shown) {
        this.shown = shown;
        if (shown && recyclerView != null) {
            show();
        } else {
            hide();
        }
    }

    /**
     * Follows the given list and runs the listener on click; null for both detaches.
     */
    public void attach(RecyclerView recyclerView, OnClickListener listener) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        setOnClickListener(listener);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
            if (shown) {
                show();
            }
        } else {
            hide();
        }
    }
}
