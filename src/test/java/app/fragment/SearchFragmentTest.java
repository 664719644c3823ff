/*
 * Searches the library from the main screen's search action and then hands the query to YouTube.
 * Library matches appear as the text is typed. The YouTube row appears once there is text, and
 * tapping it opens the web screen on a YouTube results address built from the query.
 */
package app.fragment;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.prisario.music.activity.ActivityYoutubeMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.AppStart;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void searchTheLibraryThenYouTube() throws Exception {
        SampleSongs.install();
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        Ui.tap(Ui.shown(Ui.root(main), R.id.menu_search));
        // followStart opens the activity that the tap asked to start, and the test continues on
        // that screen.
        Activity search = Ui.followStart(main);
        // No text yet: no YouTube row.
        assertTrue(Ui.shown(Ui.root(search), R.id.item_youtube) == null);

        EditText input = (EditText) Ui.find(Ui.root(search), v -> v instanceof EditText);
        // "night" matches only Night Walk among the sample titles. The settle gives the search
        // time to update the list.
        input.setText("night");
        SampleSongs.settle(1000);
        List<String> texts = AppStart.shownTexts(Ui.root(search));
        assertTrue(texts.contains("Night Walk"));
        assertFalse(texts.contains("Morning Light"));
        assertFalse(texts.contains("River Song"));

        input.setText("night walk");
        SampleSongs.settle(300);
        // The YouTube row is present now that there is text to search for.
        Ui.tap(Ui.shown(Ui.root(search), R.id.item_youtube));
        Activity web = Ui.followStart(search);
        assertTrue(web instanceof ActivityYoutubeMusic);
        WebView page = web.findViewById(R.id.lrc_web_view);
        // The whole query goes into the address, with the space percent-encoded as %20.
        assertEquals("https://m.youtube.com/results?search_query=night%20walk", shadowOf(page).getLastLoadedUrl());
    }
}
