package com.prisario.music.activity.base;

import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

/**
 * A fragment that takes over the activity's floating button and the list locate view while it is
 * the one shown in the activity's container.
 */
public interface LocationAwareFragment {

    void attachFloatingViews(CustomFloatingActionButton floatButton, RecyclerLocationView locationView);
}
