/*
 * Shows items supplied by the caller in a list popup placed above its anchor and forwards each
 * click to an OnThemeClickListener. The popup runs no action itself. Gravity and placement follow
 * the same top-edge, direction-aware scheme as MusicSetListPopup.
 */
package app.popup;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import listener.OnThemeClickListener;

import media.music.musicplayer.mp3player.R;

import popupwindow.ListPopup;
import popupwindow.PopupItem;

import util.DensityUtil;
import util.ResUtil;

public class SelectionMorePopup extends ListPopup {

    private final OnThemeClickListener listener;
    private final List items;

    public SelectionMorePopup(BaseActivity activity, List items, OnThemeClickListener listener) {
        super(activity, false);
        this.items = items;
        this.listener = listener;
        init();
    }

    @Override
    protected List getItems() {
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        // After the popup is dismissed, the listener gets the clicked item with null as the second
        // argument and 0 as the third.
        listener.onThemeClick(item, null, 0);
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP | (ResUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT);
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int[] getLocation(View anchor) {
        // place the popup above the anchor, one 48dp row per item
        int height = DensityUtil.dp2px(activity, 48.0F) * com.lb.library.CollectionUtil.size(items) + 10;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = 0;
        location[1] = location[1] - height;
        return location;
    }
}
