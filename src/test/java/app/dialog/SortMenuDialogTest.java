/*
 * Drives an album page's sort menu and checks the order in which song titles are shown. A 9-second
 * song is added to the sample album, and the album page is opened with that set as an extra. The
 * test then picks two sort entries in turn, checking the shown order after each. The sortBy helper
 * opens the menu, scrolls the sheet when the entry sits further down, and taps the entry by its
 * text. assertOrder compares positions in the list of texts shown on screen.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityRelativeAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import data.CleanLibrary;
import data.MediaDataLoader;
import data.MusicDatabase;
import host.AppStart;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;

import static com.prisario.music.activity.ActivityHiddenFoldersTest.click;
import static com.prisario.music.activity.ActivityHiddenFoldersTest.find;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SortMenuDialogTest {

    /** An album page's sort button, "Title Z–A" then "Duration": the songs change order. */
    @Test
    public void sortAlbumSongs() throws Exception {
        // The library is emptied before the sample songs are installed, so only the known titles
        // can appear on the page.
        CleanLibrary.clear();
        SampleSongs.install();
        // This adds a third song to First Album. The 9 matches the 9 s duration that the later
        // duration sort relies on.
        SampleSongs.write("Rock/anthem.wav", 9, "Anthem", "The Samples", "First Album", "Rock");
        // The loader picks up the written file. The settle then gives the load time to finish
        // before the album set is read.
        MediaDataLoader.getInstance().load();
        SampleSongs.settle(1500);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRelativeAlbum.class);
        // The album set is read from the database after the load and handed to the page under
        // KEY_MUSIC_SET.
        intent.putExtra("KEY_MUSIC_SET", MusicDatabase.getInstance().getMusicSet(-5, "First Album"));
        Activity page = Robolectric.buildActivity(ActivityRelativeAlbum.class, intent).setup().get();
        SampleSongs.settle(1000);
        View decor = page.getWindow().getDecorView();
        // Before any sort is picked, the rows run in title order A to Z.
        assertOrder(decor, "Anthem", "Morning Light", "River Song");

        sortBy(page, R.string.sort_title_reverse, false);
        assertOrder(decor, "River Song", "Morning Light", "Anthem");

        // Durations 5 s, 6 s and 9 s: the shortest first (the last row may lie under the player bar).
        sortBy(page, R.string.sort_duration, true);
        // Only the first two rows are checked by position, since Anthem, the longest song, may not
        // be shown.
        assertOrder(decor, "Morning Light", "River Song");
        List<String> texts = AppStart.shownTexts(decor);
        // If Anthem is shown at all, it must come after River Song. The check passes when Anthem
        // is absent from the texts before River Song.
        assertFalse(texts.toString(), texts.subList(0, texts.indexOf("River Song")).contains("Anthem"));
    }

    /**
     * Opens the sort menu, selects the entry whose text is the string item, and waits for the list
     * to redraw. laterRow asks for the sheet to be scrolled first.
     */
    private static void sortBy(Activity page, int item, boolean laterRow) throws Exception {
        // A tap, not a double tap: time passes between the user's taps.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.getWindow().getDecorView().findViewById(R.id.music_item_sort).performClick();
        SampleSongs.settle(300);
        // The sort sheet is taken as the most recent dialog Robolectric has recorded.
        Dialog menu = ShadowDialog.getLatestDialog();
        if (laterRow) {
            // The sheet opens on its first rows: the later ones are reached by scrolling.
            RecyclerView list = firstList(menu.getWindow().getDecorView());
            // Scrolling to five rows before the end brings the last entries into view, so their
            // text can be found.
            list.scrollToPosition(list.getAdapter().getItemCount() - 5);
            SampleSongs.settle(300);
        }
        // The entry is located by its displayed text, looked up through the page so that it
        // matches the current locale.
        click(find(menu.getWindow().getDecorView(), page.getString(item)));
        SampleSongs.settle(1000);
    }

    /**
     * Depth-first search in child order that returns the first RecyclerView at or under view, or
     * null when there is none.
     */
    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each title must be shown, and its first occurrence must come before that of the next title.
     * For example, texts [x, A, y, B] with titles A, B gives 1 < 3 and passes. A title that is not
     * shown gives -1 and fails, and the whole text list is shown in the failure message.
     */
    private static void assertOrder(View decor, String... titles) {
        List<String> texts = AppStart.shownTexts(decor);
        for (int i = 1; i < titles.length; i++) {
            assertTrue(texts.toString(), texts.indexOf(titles[i - 1]) >= 0 && texts.indexOf(titles[i - 1]) < texts.indexOf(titles[i]));
        }
    }
}
