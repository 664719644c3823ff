package app.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Switches a list screen's CoordinatorLayout by whether the list has items.
 */
public final class ViewVisibilityHelper {

    private ViewVisibilityHelper() {
    }

    /**
     * Shows the coordinator for a list with items and removes it otherwise.
     */
    public static void setVisible(CoordinatorLayout coordinatorLayout, boolean visible) {
        if (coordinatorLayout != null) {
            coordinatorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lets the app bar collapse with the list only when enabled; otherwise it is expanded and
     * cannot be dragged.
     */
    public static void setScrollEnabled(CoordinatorLayout coordinatorLayout, final boolean enabled) {
        if (coordinatorLayout == null) {
            return;
        }
        for (int i = 0; i < coordinatorLayout.getChildCount(); i++) {
            View child = coordinatorLayout.getChildAt(i);
            if (!(child instanceof AppBarLayout)) {
                continue;
            }
            AppBarLayout appBar = (AppBarLayout) child;
            if (!enabled) {
                appBar.setExpanded(true, false);
            }
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
            AppBarLayout.Behavior behavior = params.getBehavior() instanceof AppBarLayout.Behavior
                    ? (AppBarLayout.Behavior) params.getBehavior() : new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return enabled;
                }
            });
            params.setBehavior(behavior);
            appBar.setLayoutParams(params);
        }
    }
}
