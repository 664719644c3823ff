/*
 * Drag callback that refuses every drag, so an AppBarLayout using it cannot be dragged while the
 * set is empty.
 */
package app.fragment;

import com.google.android.material.appbar.AppBarLayout;

class NoDragCallback extends AppBarLayout.Behavior.DragCallback {

    private final AlbumMusicFragment fragment;

    NoDragCallback(AlbumMusicFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean canDrag(AppBarLayout appBarLayout) {
        return false;
    }
}
