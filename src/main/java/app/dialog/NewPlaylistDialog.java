/*
 * Asks for a playlist name, then either renames an existing set or creates a new playlist,
 * depending on the int target given to the factories. For target 1 the set travels in the
 * arguments and is renamed. For other targets a list is held in ArgumentCache: target 2 adds it to
 * the new playlist, and target 0 hands the new playlist to ActivityPlaylistSelect or to a
 * launcher. onCreateView reads these values and prefills the name; onClick validates the name and
 * runs the chosen path, then notifies the player and dismisses.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import app.base.BaseDialogFragment;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import skin.Theme;

import util.ArgumentCache;
import util.EditTextUtil;
import util.KeyboardUtil;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import data.MusicDatabase;

import player.MusicFilters;
import player.PlayerManager;

import event.MusicSetChangeEvent;

public class NewPlaylistDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Filled from the ArgumentCache entry "DialogNewPlayList". newInstanceForSet stores the set's
     * music list there, and onClick passes it to addMusicsToSet when target is 2.
     */
    private List existingNames;
    private EditText nameInput;
    private MusicSet set;
    /**
     * 1 renames the set, 2 fills the new playlist with the cached list, and 0, also the default
     * when the argument is missing, passes the new playlist on. Any other value only creates the
     * playlist.
     */
    private int target;

    public static NewPlaylistDialog newInstance(int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static NewPlaylistDialog newInstanceForSet(MusicSet set, int target) {
        // Any target other than 1 loads the set's songs from MusicDatabase now and caches them,
        // without keeping the set itself. Only renaming puts the set in the arguments.
        if (target != 1) {
            return newInstanceWithNames(MusicDatabase.getInstance().getMusicList(set), target);
        }
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        bundle.putParcelable("set", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static NewPlaylistDialog newInstanceWithNames(List nameList, int target) {
        NewPlaylistDialog fragment = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        // The list stays out of the Bundle and is fetched in onCreateView; onSaveInstanceState
        // puts it back for a recreated fragment.
        ArgumentCache.put("DialogNewPlayList", nameList);
        bundle.putInt("target", target);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object viewType, View view) {
        if ("dialogEditText".equals(viewType)) {
            EditTextUtil.applyColors((EditText) view, theme.getTextColor(), theme.getColor());
            return true;
        }
        return super.applyThemeToView(theme, viewType, view);
    }

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            // Checks run in order: empty name, then a name an existing playlist already uses. Each
            // failure shows a toast and leaves the dialog open.
            String name = EditTextUtil.getText(nameInput, false);
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                return;
            } else if (MusicDatabase.getInstance().isPlaylistExists(name)) {
                ToastUtil.show(activity, R.string.name_exist);
                return;
            } else {
                MusicSet resultSet;
                if (1 == target) {
                    // The set is copied before renaming because set.setName changes the original,
                    // while both the field rewrite below and the change event need the old name.
                    final MusicSet oldSet = new MusicSet();
                    oldSet.copyFrom(set);
                    MusicDatabase.getInstance().renameMusicSet(set, name);
                    set.setName(name);
                    ToastUtil.show(activity, R.string.rename_success);
                    // Set id -5 rewrites matching album values, -4 artist values and -8 genre
                    // values in the player's songs; any other id only renames the set. For
                    // example, renaming artist set "A" to "B" makes ArtistRenamer set the artist
                    // to "B" on each song whose artist equals "A".
                    if (oldSet.getId() == -5) {
                        PlayerManager.getInstance()
                                .updateMusics(new TitleRenamer(oldSet.getName(), name), null);
                    } else if (oldSet.getId() == -4) {
                        PlayerManager.getInstance()
                                .updateMusics(new ArtistRenamer(oldSet.getName(), name), null);
                    } else if (oldSet.getId() == -8) {
                        PlayerManager.getInstance()
                                .updateMusics(new AlbumRenamer(oldSet.getName(), name), null);
                    }
                    PlayerManager.getInstance().postEvent(new MusicSetChangeEvent(oldSet, set));
                } else {
                    resultSet = MusicDatabase.getInstance().createPlaylist(name);
                    if (2 == target) {
                        // The toast reports success only when addMusicsToSet returns a count above
                        // zero; zero shows list_contains_music instead.
                        boolean added = MusicDatabase.getInstance().addMusicsToSet(existingNames, resultSet) > 0;
                        ToastUtil.show(activity, added ? R.string.succeed : R.string.list_contains_music);
                    } else if (target == 0) {
                        KeyboardUtil.hideKeyboard(nameInput, activity);
                        if (activity instanceof ActivityPlaylistSelect) {
                            ((ActivityPlaylistSelect) activity).onPlaylistSetToggled(resultSet);
                        } else {
                            // Outside ActivityPlaylistSelect, the new playlist goes to the
                            // launcher from createLauncher(100) after a 100 ms delay. Nothing is
                            // launched when that returns null.
                            view.postDelayed(
                                    () -> {
                                        ActivityResultLauncher<MusicSet> launcher = ((BaseActivity) activity).createLauncher(100);
                                        if (launcher != null) {
                                            launcher.launch(resultSet);
                                        }
                                    },
                                    100L);
                        }
                    }
                }
                // Reached on every path that passed validation, so the player is notified and the
                // dialog closes whatever the target.
                PlayerManager.getInstance().notifyMusicListChanged();
                dismiss();
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            target = getArguments().getInt("target", 0);
            set = getArguments().getParcelable("set");
        }
        existingNames = (List) ArgumentCache.get("DialogNewPlayList", true);
        View mainView = inflater.inflate(R.layout.dialog_new_playlist, null);
        mainView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        mainView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        nameInput = mainView.findViewById(R.id.new_playlist_edittext);
        // Names are capped at 120 characters.
        EditTextUtil.setMaxLength(nameInput, 120);
        KeyboardUtil.showKeyboard(nameInput, activity);
        // Counter for the default name: the smallest i from 1 for which the new_list string plus a
        // space plus i is not an existing playlist name. For example, with "New list 1" and "New
        // list 2" taken, the field shows "New list 3".
        int i = 1;
        if (1 == target) {
            TextView titleView = mainView.findViewById(R.id.new_playlist_title);
            // Rename mode prefills the current set name, which relies on the set argument placed
            // by newInstanceForSet.
            titleView.setText(R.string.list_rename);
            nameInput.setText(set.getName());
        } else {
            List<MusicSet> sets = MusicDatabase.getInstance().getPlaylists(true);
            List<String> names = new ArrayList<>(sets.size());
            for (MusicSet musicSet : sets) {
                names.add(musicSet.getName());
            }
            String prefix = ((BaseActivity) activity).getString(R.string.new_list) + " ";
            while (names.contains(prefix + i)) {
                i++;
            }
            String name = prefix + i;
            nameInput.setText(name);
        }
        // Clearing focus on the activity's content view is posted, so it runs after onCreateView
        // has returned.
        final ViewGroup container1 = ((BaseActivity) activity).findViewById(android.R.id.content);
        container1.post(
                new Runnable() {
                    @Override
                    public void run() {
                        container1.clearFocus();
                    }
                });
        return mainView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard opened in onCreateView, however the dialog closes.
        KeyboardUtil.hideKeyboard(nameInput, activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArgumentCache.put("DialogNewPlayList", existingNames);
    }

    /**
     * The three renamers share one shape. accept casts the input to Music, and renameIfMatch
     * rewrites one field to newName when it equals name, returning whether it matched. This one
     * rewrites the genre and is used for set id -8.
     */
    private static class AlbumRenamer implements MusicFilters.MusicMatcher {
        private final String name;
        private final String newName;

        @Override
        public boolean accept(Object input, int index) {
            return renameIfMatch((Music) input, index);
        }

        public boolean renameIfMatch(Music music, int index) {
            if (name.equals(music.getGenre())) {
                music.setGenre(newName);
                return true;
            }
            return false;
        }

        private AlbumRenamer(String name, String newName) {
            this.name = name;
            this.newName = newName;
        }
    }

    /**
     * Rewrites the artist; used for set id -4.
     */
    private static class ArtistRenamer implements MusicFilters.MusicMatcher {
        private final String name;
        private final String newName;

        @Override
        public boolean accept(Object input, int index) {
            return renameIfMatch((Music) input, index);
        }

        public boolean renameIfMatch(Music music, int index) {
            if (name.equals(music.getArtist())) {
                music.setArtist(newName);
                return true;
            }
            return false;
        }

        private ArtistRenamer(String name, String newName) {
            this.name = name;
            this.newName = newName;
        }
    }

    /**
     * Rewrites the album; used for set id -5.
     */
    private static class TitleRenamer implements MusicFilters.MusicMatcher {
        private final String name;
        private final String newName;

        @Override
        public boolean accept(Object input, int index) {
            return renameIfMatch((Music) input, index);
        }

        public boolean renameIfMatch(Music music, int index) {
            if (name.equals(music.getAlbum())) {
                music.setAlbum(newName);
                return true;
            }
            return false;
        }

        private TitleRenamer(String name, String newName) {
            this.name = name;
            this.newName = newName;
        }
    }
}
