/*
 * Walks from app launch through the drawer and Settings to the feedback screen. There it checks
 * that sending empty text shows a toast and writes nothing. It then adds two pictures by answering
 * the picker intents with file Uris, removes the first, sends the report and polls until the
 * completion dialog appears. Finally it checks the report folder under the app's files directory,
 * which should hold the text and only the kept picture renamed as picture-1.png.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.dialog.FeedbackCompletedDialog;
import host.AppStart;
import host.FreshProcess;
import host.SampleSongs;
import host.Ui;
import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedbackTest {

    /**
     * Settings > Feedback: an empty text is refused; a text with two pictures, one removed again,
     * is kept by the feedback server with one picture, and the completed dialog's OK closes.
     */
    @Test
    public void emptyIsRefusedAndReportLandsWithKeptPicture() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        Activity main = AppStart.launch();
        Ui.tap(main.findViewById(R.id.slidingmenu_setting));
        Activity setting = Ui.followStart(main);
        Ui.tap(setting.findViewById(R.id.preference_feedback));
        ActivityFeedback feedback = (ActivityFeedback) Ui.followStart(setting);
        // Reports are expected as one sub-folder each inside this directory; it must not exist
        // after a refused send.
        File reports = new File(feedback.getFilesDir(), "feedback");

        Ui.tap(feedback.findViewById(R.id.feedback_send));
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(reports.exists());

        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("The lyric is late");
        RecyclerView list = feedback.findViewById(R.id.feedback_attachments);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String name : new String[]{"first.png", "second.png"}) {
            File picture = new File(pictures, name);
            // Each picture's bytes are its own file name, so reading a kept file later tells which
            // of the two survived.
            Files.write(picture.toPath(), name.getBytes(StandardCharsets.UTF_8));
            Ui.tap(Ui.shown(list, R.id.item_add));
            // Tapping add starts a picker for a result; the test answers it with RESULT_OK and the
            // file's Uri, as if the user had picked that file.
            ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
            shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            // Lets the attachment load and the list rebind before the next add, so the add row is
            // found afresh.
            SampleSongs.settle(300);
        }
        // Child 0 holds first.png, so removing it leaves second.png, which the content check below
        // confirms.
        Ui.tap(Ui.shown(list.getChildAt(0), R.id.item_remove));
        Ui.tap(feedback.findViewById(R.id.feedback_send));
        // Polls at most 25 times 200 ms of looper time, about 5 seconds, for the completion
        // dialog; if it never appears the file checks below fail.
        for (int i = 0; i < 25 && Ui.dialog(feedback) == null; i++) {
            SampleSongs.settle(200);
        }

        File[] kept = reports.listFiles();
        assertEquals(1, kept.length);
        assertTrue(new String(Files.readAllBytes(new File(kept[0], "report.txt").toPath()), StandardCharsets.UTF_8).contains("The lyric is late"));
        String[] files = kept[0].list();
        Arrays.sort(files);
        // Sorted so the order listFiles gives doesn't matter; the kept picture is stored as
        // picture-1.png whatever its original name was.
        assertEquals(Arrays.asList("picture-1.png", "report.txt"), Arrays.asList(files));
        assertEquals("second.png", new String(Files.readAllBytes(new File(kept[0], "picture-1.png").toPath()), StandardCharsets.UTF_8));
        FeedbackCompletedDialog done = (FeedbackCompletedDialog) Ui.dialog(feedback);
        Ui.tap(done.getDialog().findViewById(R.id.dialog_button_ok));
        assertTrue(feedback.isFinishing());
    }
}
