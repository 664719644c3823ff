/*
 * Offers two actions in a list popup. One opens the lock activity's turn-off dialog. The other
 * passes ActionUtil.requestQuit a callback that runs a new QuitAction.
 */
package app.popup;

import action.QuitAction;

import com.prisario.music.activity.BaseLockActivity;
import com.prisario.music.activity.base.BaseActivity;

import app.common.ActionUtil;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import popupwindow.ListPopup;
import popupwindow.PopupItem;

public class LockQuitPopup extends ListPopup {

    public LockQuitPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List getItems() {
        List items = new ArrayList(2);
        items.add(PopupItem.create(R.string.lock_dialog_title));
        items.add(PopupItem.create(R.string.adv_quit));
        return items;
    }

    /**
     * The popup is dismissed before either action runs. The lock item casts the host, so this
     * popup must be built with a BaseLockActivity.
     */
    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        if (item.getTitleId() == R.string.lock_dialog_title) {
            ((BaseLockActivity) activity).showTurnOffDialog();
        } else if (item.getTitleId() == R.string.adv_quit) {
            ActionUtil.requestQuit(activity, () -> new QuitAction().execute());
        }
    }
}
