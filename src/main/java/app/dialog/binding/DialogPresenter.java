/*
 * Drives the confirmation dialog for destructive song actions. create picks one private subclass
 * for the mode after checking the binding; attach fills in the title, message and button;
 * onConfirm dismisses the dialog and does the work. Database changes run on BackgroundExecutor and
 * end with notifyMusicListChanged. Changes that touch only the play queue go straight to
 * PlayerManager on the calling thread. A set id of -9 is handled as the play queue throughout.
 */
package app.dialog.binding;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog.CommonDialog;

import data.BackgroundExecutor;
import data.MusicDatabase;

import event.MusicListUpdateEvent;
import event.MusicSetEvent;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

/**
 * What a CommonDialog asks and does, by mode: 1 removes songs from the library (they can be
 * restored from Recently removed), 2 removes a song from a list, 3 deletes a playlist or removes
 * the songs of an album, artist, genre or folder, 4 empties the play queue or a playlist, 6 sets
 * a song as the ringtone. attach fills in the texts, onConfirm does the work and closes the
 * dialog.
 */
public abstract class DialogPresenter {
    /**
     * The subclasses read the song and set from this binding without null checks, relying on the
     * checks made in create.
     */
    protected final DialogBinding binding;

    protected DialogPresenter(DialogBinding binding) {
        this.binding = binding;
    }

    /**
     * The presenter for the mode, or null when the binding does not carry what the mode needs.
     */
    public static DialogPresenter create(int mode, DialogBinding binding) {
        if (binding == null) {
            return null;
        }
        MusicSet set = binding.getMusicSet();
        switch (mode) {
            case 1:
                // Mode 1 accepts either a list or a single song. When both are set, the list wins
                // (see getMusics).
                return binding.getMusic() != null || binding.getMusics() != null ? new RemoveMusicPresenter(binding) : null;
            case 2:
                return binding.getMusic() != null && set != null ? new RemoveFromSetPresenter(binding) : null;
            case 3:
                return set != null ? new DeleteSetPresenter(binding) : null;
            case 4:
                // Mode 4 takes the play queue (-9) or a set with a positive id; any other negative
                // id gives null.
                return set != null && (set.getId() == -9 || set.getId() > 0) ? new ClearSetPresenter(binding) : null;
            case 6:
                return binding.getMusic() != null ? new RingtonePresenter(binding) : null;
            // Any other mode, including 5, returns null.
            default:
                return null;
        }
    }

    public abstract void attach(CommonDialog dialog);

    public void detach(CommonDialog dialog) {
    }

    public abstract void onConfirm(CommonDialog dialog);

    /**
     * Moves the songs to Recently removed and takes them out of the play queue.
     */
    static void removeFromLibrary(List<Music> musics) {
        // Type 0 is set on every song before one batch write, so the database is updated in a
        // single call rather than once per song.
        for (Music music : musics) {
            music.setType(0);
        }
        MusicDatabase.getInstance().updateMusics(musics);
        for (Music music : musics) {
            // Queue removal follows the database write, and listeners are notified once after the
            // whole batch.
            PlayerManager.getInstance().removeMusic(music);
        }
        PlayerManager.getInstance().notifyMusicListChanged();
    }

    private static final class RemoveMusicPresenter extends DialogPresenter {
        RemoveMusicPresenter(DialogBinding binding) {
            super(binding);
        }

        private List<Music> getMusics() {
            if (binding.getMusics() != null) {
                // Copies the list, so the background removal works on a snapshot that later
                // changes to the caller's list cannot affect. A single song becomes a one-item
                // list.
                return new ArrayList<>(binding.getMusics());
            }
            List<Music> list = new ArrayList<>(1);
            list.add(binding.getMusic());
            return list;
        }

        @Override
        public void attach(CommonDialog dialog) {
            Activity activity = dialog.getHostActivity();
            List<Music> musics = getMusics();
            dialog.setTitleRes(R.string.delete);
            // One song is named by its title; several are counted, so three songs give the plural
            // message with 3.
            if (musics.size() == 1) {
                dialog.setMessage(activity.getString(R.string.common_remove_music_message, musics.get(0).getTitle()));
            } else {
                dialog.setMessage(activity.getString(R.string.common_remove_musics_message, musics.size()));
            }
            dialog.setPositiveTextRes(R.string.delete);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            // The list is taken before dismiss and captured by the task, because the work runs
            // after the dialog is gone.
            final List<Music> musics = getMusics();
            dialog.dismiss();
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    removeFromLibrary(musics);
                }
            });
        }
    }

    private static final class RemoveFromSetPresenter extends DialogPresenter {
        RemoveFromSetPresenter(DialogBinding binding) {
            super(binding);
        }

        @Override
        public void attach(CommonDialog dialog) {
            Activity activity = dialog.getHostActivity();
            // The queue has no stored name, so its label comes from a string resource.
            String setName = binding.getMusicSet().getId() == -9
                    ? activity.getString(R.string.playing_queue_2) : binding.getMusicSet().getName();
            dialog.setTitleRes(R.string.remove);
            dialog.setMessage(activity.getString(R.string.common_remove_from_list_message, binding.getMusic().getTitle(), setName));
            dialog.setPositiveTextRes(R.string.remove);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            final Music music = binding.getMusic();
            final MusicSet set = binding.getMusicSet();
            dialog.dismiss();
            // Removing from the play queue touches only PlayerManager and runs right here. Any
            // other set needs a database write, which goes to the background executor.
            if (set.getId() == -9) {
                PlayerManager.getInstance().removeMusic(music);
                return;
            }
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // removeMusicsFromSet takes a list, so the one song is wrapped in a one-item
                    // list.
                    List<Music> musics = new ArrayList<>(1);
                    musics.add(music);
                    MusicDatabase.getInstance().removeMusicsFromSet(musics, set);
                    PlayerManager.getInstance().notifyMusicListChanged();
                }
            });
        }
    }

    private static final class DeleteSetPresenter extends DialogPresenter {
        DeleteSetPresenter(DialogBinding binding) {
            super(binding);
        }

        private boolean isPlaylist() {
            // Ids above 1 count as playlists, and the set itself is deleted. For any other set,
            // such as an album, the songs it lists are removed from the library instead.
            return binding.getMusicSet().getId() > 1;
        }

        @Override
        public void attach(CommonDialog dialog) {
            Activity activity = dialog.getHostActivity();
            MusicSet set = binding.getMusicSet();
            if (isPlaylist()) {
                dialog.setTitleRes(R.string.delete_playlist);
                dialog.setMessage(activity.getString(R.string.delete_playlist_x, set.getName()));
            } else {
                dialog.setTitleRes(R.string.delete);
                dialog.setMessage(activity.getString(R.string.common_remove_set_songs_message, set.getName()));
            }
            dialog.setPositiveTextRes(R.string.delete);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            final MusicSet set = binding.getMusicSet();
            final boolean playlist = isPlaylist();
            dialog.dismiss();
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (playlist) {
                        MusicDatabase.getInstance().deleteSet(set);
                        // Screens showing this playlist close; the playlist lists reload.
                        PlayerManager.getInstance().postEvent(new MusicSetEvent(set));
                        PlayerManager.getInstance().postEvent(new MusicListUpdateEvent());
                        PlayerManager.getInstance().notifyMusicListChanged();
                    } else {
                        // getMusicList reads the set's songs on this background thread, and then
                        // the same library removal as mode 1 runs on them.
                        removeFromLibrary(MusicDatabase.getInstance().getMusicList(set));
                    }
                }
            });
        }
    }

    private static final class ClearSetPresenter extends DialogPresenter {
        ClearSetPresenter(DialogBinding binding) {
            super(binding);
        }

        private boolean isQueue() {
            return binding.getMusicSet().getId() == -9;
        }

        @Override
        public void attach(CommonDialog dialog) {
            Activity activity = dialog.getHostActivity();
            dialog.setTitleRes(R.string.clear);
            if (isQueue()) {
                dialog.setMessageRes(R.string.common_clear_queue_message);
            } else {
                dialog.setMessage(activity.getString(R.string.common_clear_list_message, binding.getMusicSet().getName()));
            }
            dialog.setPositiveTextRes(R.string.clear);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            final MusicSet set = binding.getMusicSet();
            dialog.dismiss();
            if (isQueue()) {
                PlayerManager player = PlayerManager.getInstance();
                // Removes from the last index down so each removeAt index stays valid: with 3
                // songs it removes 2, 1, then 0. Going upward would shift later songs onto indexes
                // already passed.
                for (int i = player.getQueueSize() - 1; i >= 0; i--) {
                    player.removeAt(i);
                }
                return;
            }
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Every song the set lists is removed from it; the set itself stays, now
                    // empty.
                    MusicDatabase.getInstance().removeMusicsFromSet(MusicDatabase.getInstance().getMusicList(set), set);
                    PlayerManager.getInstance().notifyMusicListChanged();
                }
            });
        }
    }

    private static final class RingtonePresenter extends DialogPresenter {
        RingtonePresenter(DialogBinding binding) {
            super(binding);
        }

        @Override
        public void attach(CommonDialog dialog) {
            Activity activity = dialog.getHostActivity();
            dialog.setTitleRes(R.string.dlg_ringtone_2);
            dialog.setMessage(activity.getString(R.string.common_ringtone_message, binding.getMusic().getTitle()));
            dialog.setPositiveTextRes(R.string.ok);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            // The application context outlives the dismissed dialog and its activity. It is used
            // for the toasts and to start the settings screen.
            final Context context = dialog.getHostActivity().getApplicationContext();
            dialog.dismiss();
            // Changing the system ringtone needs the write-settings permission. Without it, the
            // user is sent to that settings screen for this app and nothing is set.
            if (!Settings.System.canWrite(context)) {
                Toast.makeText(context, R.string.common_ringtone_permission, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                // Needed because the activity is started from an application context, not from an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
            final Music music = binding.getMusic();
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The ringtone points at the song's media-store entry built from its id, not
                    // at a file path.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                    // The worker thread does not show the toast itself; it posts the toast to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.common_ringtone_done, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }
}
