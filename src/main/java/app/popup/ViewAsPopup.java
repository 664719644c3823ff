/*
 * Lets the user switch a library list between list and grid layout. The items are a title plus two
 * checkable entries whose check state comes from the stored flag for this viewMode. A click saves
 * the new mode in MusicPreferences. When the library tab's current page is a MusicSetListFragment,
 * that fragment is told to update its layout manager.
 */
package app.popup;

import ui.base.BaseFragment;

import com.prisario.music.activity.base.BaseActivity;

import app.fragment.LibraryTabFragment;
import app.fragment.MusicSetListFragment;

import app.common.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import popupwindow.ListPopup;
import popupwindow.PopupItem;

public class ViewAsPopup extends ListPopup {

    private final int viewMode;

    public ViewAsPopup(BaseActivity activity, int viewMode) {
        super(activity, false);
        this.viewMode = viewMode;
        init();
    }

    private void setViewMode(int mode) {
        MusicPreferences.getInstance().setViewAs(viewMode, mode);
        // The lookup casts the fragment found by LibraryTabFragment's simple class name, so that
        // fragment must be attached to the host activity.
        BaseFragment baseFragment = ((LibraryTabFragment) ((BaseActivity) activity).getSupportFragmentManager().findFragmentByTag(LibraryTabFragment.class.getSimpleName())).getCurrentFragment();
        if (baseFragment instanceof MusicSetListFragment) {
            ((MusicSetListFragment) baseFragment).updateLayoutManager();
        }
    }

    @Override
    protected List getItems() {
        ArrayList items = new ArrayList<>();
        int viewAsFlag = MusicPreferences.getInstance().getTrackSetFlag(viewMode);
        items.add(PopupItem.createTitle(R.string.view_as));
        // 0 = list, 1 = grid
        items.add(PopupItem.createCheckable(R.string.view_as_list, viewAsFlag == 0));
        // A stored flag other than 0 or 1 leaves both entries unchecked.
        items.add(PopupItem.createCheckable(R.string.view_as_grid, viewAsFlag == 1));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.view_as_list:
                setViewMode(0);
                break;
            case R.string.view_as_grid:
                setViewMode(1);
                break;
        }
    }
}
