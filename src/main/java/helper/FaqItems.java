/*
 * Builds a new mutable list of five FAQ entries on each call, each with an id from 1 to 5, a
 * question and an answer string resource, a fourth resource value and an action constant for the
 * screen to act on.
 */
package helper;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;
import tracker.FaqItem;

/**
 * The FAQ list shown by the FAQ screen.
 */
public final class FaqItems {

    private FaqItems() {
    }

    public static List<FaqItem> create() {
        List<FaqItem> items = new ArrayList<>();
        items.add(new FaqItem(1, R.string.faq_q_background, R.string.faq_a_background,
                R.string.faq_a_background_extra, FaqItem.ACTION_ALLOW_BACKGROUND));
        // Only the first entry passes a string resource as the fourth argument; the others pass 0
        // in its place.
        items.add(new FaqItem(2, R.string.faq_q_missing_songs, R.string.faq_a_missing_songs,
                0, FaqItem.ACTION_SCAN_LIBRARY));
        items.add(new FaqItem(3, R.string.faq_q_missing_folder, R.string.faq_a_missing_folder,
                0, FaqItem.ACTION_HIDDEN_FOLDERS));
        items.add(new FaqItem(4, R.string.faq_q_lyrics, R.string.faq_a_lyrics, 0, FaqItem.ACTION_NONE));
        items.add(new FaqItem(5, R.string.faq_q_ringtone, R.string.faq_a_ringtone, 0, FaqItem.ACTION_NONE));
        return items;
    }
}
