/*
 * Builds the bottom menu for a single song and carries out the chosen action. The song arrives as
 * a parcelable argument, the title shows its name and opens a details dialog, and getMenuItems
 * chooses entries from the song's id and type. onMenuItemClick dismisses the dialog first and then
 * dispatches on the title resource; the album and artist entries look up the matching set on a
 * background thread and open its screen on the UI thread.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BottomMenuDialog.MenuItem2;
import app.base.ThemedMusicDialog;

import app.dialog.binding.DialogBinding;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import data.BackgroundExecutor;
import data.MusicDatabase;

import app.common.FileNameValidator;

import player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class SongMenuDialog extends ThemedMusicDialog {
    private Music music;

    /**
     * The song is stored under the key "music", the same key onReadArguments reads.
     */
    public static SongMenuDialog newInstance(Music music) {
        SongMenuDialog dialog = new SongMenuDialog();
        Bundle arg = new Bundle();
        arg.putParcelable("music", music);
        dialog.setArguments(arg);
        return dialog;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismiss();
        switch (menuItem.getTitleRes()) {
            case R.string.operation_play:
                PlayerManager.getInstance().playMusic(null, music, 5);
                break;
            case R.string.add_to:
                ActivityPlaylistSelect.startForMusic(activity, music);
                break;
            case R.string.album:
                // Looks up the album set by the song's album name, then on the UI thread
                // overwrites the set's artist with this song's artist before opening the screen.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final MusicSet set = MusicDatabase.getInstance().getMusicSet(-5, music.getAlbum());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                set.setArtist(music.getArtist());
                                ActivityRelativeAlbum.startWithSetAndBanner(activity, set, true, false);
                            }
                        });
                    }
                });
                break;
            case R.string.artist:
                // Same lookup by the song's artist name; the set is opened as returned, with no
                // field overwritten.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final MusicSet set = MusicDatabase.getInstance().getMusicSet(-4, music.getArtist());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityRelativeAlbum.startWithSetAndBanner(activity, set, true, false);
                            }
                        });
                    }
                });
                break;
            case R.string.share:
                FileNameValidator.shareMusic(activity, music);
                break;
            case R.string.dlg_ringtone_2:
                // Ringtone and delete both open CommonDialog bound to this song, differing only in
                // the type number passed.
                CommonDialog.newInstanceWithBinding(6, new DialogBinding().setMusic(music)).show(getHostFragmentManager(), null);
                break;
            case R.string.delete:
                CommonDialog.newInstanceWithBinding(1, new DialogBinding().setMusic(music)).show(getHostFragmentManager(), null);
                break;
            case R.string.remove_from_queue:
                PlayerManager.getInstance().removeMusic(music);
                break;
        }
    }

    @Override
    public void onReadArguments(Bundle bundle) {
        music = bundle.getParcelable("music");
    }

    @Override
    protected void onTitleInflated(View titleView, TextView title, ImageView rightImage) {
        title.setText(music.getTitle());
        rightImage.setImageResource(R.drawable.ic_menu_song_detail);
        rightImage.setVisibility(View.VISIBLE);
        // The whole title view opens the details dialog; the detail icon is only made visible and
        // has no listener of its own.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MusicDetailDialog.newInstance(music).show(getHostFragmentManager(), null);
            }
        });
    }

    @Override
    protected List<MenuItem2> getMenuItems() {
        // A song counts as local only when its id is positive and its type is 1; only local songs
        // get add to, while any positive id gets the ringtone entry. For example, id 12 with type
        // 2 gets ringtone but not add to.
        boolean localMusic = music.getId() > 0 && music.getType() == 1;
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.operation_play, R.drawable.ic_menu_play));
        if (localMusic) {
            items.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        }
        items.add(MenuItem2.create(R.string.album, R.drawable.ic_menu_album));
        items.add(MenuItem2.create(R.string.artist, R.drawable.ic_menu_artist));
        items.add(MenuItem2.create(R.string.remove_from_queue, R.drawable.ic_menu_remove));
        if (music.getId() > 0) {
            items.add(MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        }
        items.add(MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
        items.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        return items;
    }
}
