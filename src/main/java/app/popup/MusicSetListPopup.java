/*
 * Shows rename and share actions for one or more selected music sets, placed just above its
 * anchor. Share loads the sets' songs on a ThreadPool thread. An empty result shows a toast;
 * otherwise the result is posted back to the main thread through MainHandler to start a
 * single-song or multi-song share. Rename opens NewPlaylistDialog for the first set in the list.
 */
package app.popup;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.dialog.NewPlaylistDialog;

import app.common.FileNameValidator;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import player.MusicUtil;

import popupwindow.ListPopup;
import popupwindow.PopupItem;

import executor.ThreadPool;

import util.DensityUtil;
import util.MainHandler;
import util.ResUtil;
import util.ToastUtil;

public class MusicSetListPopup extends ListPopup {

    private List musicSets;

    public MusicSetListPopup(BaseActivity activity, List musicSets) {
        super(activity, false);
        this.musicSets = musicSets;
        init();
    }

    @Override
    protected List getItems() {
        ArrayList items = new ArrayList<>();
        // Rename appears only when exactly one set is selected and its id is greater than 1; share
        // is always offered.
        if (musicSets.size() == 1 && ((MusicSet) musicSets.get(0)).getId() > 1) {
            items.add(PopupItem.create(R.string.rename));
        }
        items.add(PopupItem.create(R.string.share));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.rename:
                if (!musicSets.isEmpty()) {
                    NewPlaylistDialog.newInstanceForSet((MusicSet) musicSets.get(0), 1).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                }
                break;
            case R.string.share:
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List musics = MusicUtil.getMusicsOfSets(musicSets, true);
                        if (musics.isEmpty()) {
                            ToastUtil.show(activity, R.string.select_musics_empty);
                        } else {
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // One song goes through shareMusic and two or more go through
                                    // shareMusics; the emptiness check above guarantees that index
                                    // 0 exists.
                                    if (musics.size() > 1) {
                                        FileNameValidator.shareMusics(activity, musics);
                                    } else {
                                        FileNameValidator.shareMusic(activity, (Music) musics.get(0));
                                    }
                                }
                            });
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected int getGravity() {
        // The vertical edge is the top, and the horizontal edge flips with layout direction: left
        // under right-to-left, right otherwise.
        return Gravity.TOP | (ResUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT);
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int[] getLocation(View anchor) {
        // place the popup above the anchor, one 48dp row per item
        List items = getItems();
        // Calling getItems again rebuilds the same list, so the row count matches what is shown.
        // The extra 10 px is added to the row total. For example, if 48dp is 96 px, two items give
        // 96 * 2 + 10 = 202 px, so an anchor at y = 1000 places the popup at y = 798.
        int height = DensityUtil.dp2px(activity, 48.0F) * items.size() + 10;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = 0;
        location[1] = location[1] - height;
        return location;
    }
}
