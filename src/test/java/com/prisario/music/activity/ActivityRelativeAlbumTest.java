package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import data.CleanLibrary;
import host.AppStart;
import host.SampleSongs;

import static com.prisario.music.activity.ActivityHiddenFoldersTest.click;
import static com.prisario.music.activity.ActivityHiddenFoldersTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityRelativeAlbumTest {

    /** Albums tab, tap an album: its page shows the album's name and only its songs. */
    @Test
    public void albumPageListsItsSongs() throws Exception {
        CleanLibrary.clear();
        SampleSongs.install();
        Activity main = AppStart.launch();
        click(find(main.getWindow().getDecorView(), "Albums"));
        SampleSongs.settle(500);
        click(find(main.getWindow().getDecorView(), "First Album"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityRelativeAlbum.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ActivityRelativeAlbum.class, intent).setup().get();
        SampleSongs.settle(1000);
        List<String> texts = AppStart.shownTexts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("First Album"));
        assertTrue(texts.toString(), texts.indexOf("Morning Light") >= 0 && texts.indexOf("Morning Light") < texts.indexOf("River Song"));
        assertTrue(texts.toString(), texts.contains("(2)"));
        assertFalse(texts.toString(), texts.contains("Night Walk"));
    }
}
