/*
 * Creates, renames and deletes a playlist from the playlists page, which is opened by setting the
 * menu index to 1 before launch. The "+" on the list header opens the new-playlist dialog, which
 * must refuse a name already in use. The row's own menu then handles rename and delete. Each step
 * is checked against the database, and the last one also against the shown rows.
 */
package app.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.MusicPreferences;
import app.dialog.MusicSetMenuDialog;
import app.dialog.NewPlaylistDialog;
import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    @After
    public void backToTheLibrary() {
        // Puts back the menu index that the test set to 1 before launching.
        MusicPreferences.getInstance().setMenuIndex(0);
    }

    /** The menu button of the playlist row showing this name. */
    private static View rowMenu(View root, String name) {
        // findViewById searches a view and its descendants, so climbing from the title to the
        // first ancestor that contains a menu button finds the row holding that title.
        View view = Ui.text(root, name);
        while (view.findViewById(R.id.music_item_menu) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(R.id.music_item_menu);
    }

    private static EditText nameInput(DialogFragment dialog) {
        // The name field is the first EditText found in the dialog's view tree.
        return (EditText) Ui.find(dialog.getView(), v -> v instanceof EditText);
    }

    @Test
    public void createRenameAndDeleteAPlaylist() throws Exception {
        SampleSongs.install();
        // The index is set before launch so that the app opens on that menu page.
        MusicPreferences.getInstance().setMenuIndex(1);
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        View root = Ui.root(main);
        MusicDatabase db = MusicDatabase.getInstance();
        // The nanoTime suffix keeps the name from matching a playlist left by an earlier run.
        String name = "Road " + System.nanoTime();

        // "+" on the header: the name offered is free; OK with a name in use is refused.
        Ui.tap(Ui.shown(root, R.id.music_item_sort_by));
        DialogFragment create = Ui.dialog(main);
        assertTrue(create instanceof NewPlaylistDialog);
        // The name the dialog fills in does not belong to any existing playlist.
        assertFalse(db.isPlaylistExists(nameInput(create).getText().toString()));
        String taken = "Taken " + System.nanoTime();
        db.createPlaylist(taken);
        nameInput(create).setText(taken);
        Ui.tap(create.getView().findViewById(R.id.dialog_button_ok));
        assertEquals(main.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        // A refused name shows the name_exist toast and leaves the dialog open, so the same dialog
        // can be tried again.
        assertTrue(create.isAdded());
        nameInput(create).setText(name);
        Ui.tap(create.getView().findViewById(R.id.dialog_button_ok));
        SampleSongs.settle(800);
        assertTrue(db.isPlaylistExists(name));

        // The new row's menu: rename, then delete.
        RecyclerView list = (RecyclerView) Ui.shown(root, R.id.recyclerview);
        // The list is scrolled to its last row so the new playlist's row is laid out and its text
        // can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SampleSongs.settle(300);
        Ui.tap(rowMenu(root, name));
        assertTrue(Ui.dialog(main) instanceof MusicSetMenuDialog);
        // The menu entry is found by its localized text, and rename opens a further dialog with a
        // name field.
        Ui.tapText(Ui.dialog(main).getView(), main.getString(R.string.list_rename));
        nameInput(Ui.dialog(main)).setText(name + " renamed");
        Ui.tap(Ui.dialog(main).getView().findViewById(R.id.dialog_button_ok));
        SampleSongs.settle(800);
        // Renaming replaces the old name rather than adding a second playlist.
        assertFalse(db.isPlaylistExists(name));
        assertTrue(db.isPlaylistExists(name + " renamed"));

        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SampleSongs.settle(300);
        Ui.tap(rowMenu(root, name + " renamed"));
        Ui.tapText(Ui.dialog(main).getView(), main.getString(R.string.list_delete));
        // Delete asks for confirmation, and the playlist is only gone after OK.
        Ui.tap(Ui.dialog(main).getView().findViewById(R.id.dialog_button_ok));
        SampleSongs.settle(800);
        assertFalse(db.isPlaylistExists(name + " renamed"));
        // Ui.text gives null once no shown view carries the name, so the row has left the list.
        assertTrue(Ui.text(root, name + " renamed") == null);
    }
}
