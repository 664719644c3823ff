/*
 * Opens the widget list from the drawer and checks that the small, medium and list widget labels
 * are on screen. With pin requests reported as unsupported, a tap on the list entry must show the
 * manual-add toast. The tap goes through LockActivityTest.clickText, which clicks the nearest
 * clickable view holding that text.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import host.AppStart;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityWidgetTest {

    /** Drawer "Widget" lists the three widgets; where the launcher can't pin, a tap says how to add one. */
    @Test
    public void drawerListsWidgetsAndTapExplainsWhenLauncherCannotPin() throws Exception {
        FreshProcess.reset();
        SampleSongs.install();
        Activity main = AppStart.launch();
        main.findViewById(R.id.slidingmenu_widget).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWidget.class.getName(), intent.getComponent().getClassName());

        ActivityWidget widgets = Robolectric.buildActivity(ActivityWidget.class, intent).setup().get();
        // Pinning is marked unsupported only after setup. The toast check still depends on it,
        // because the answer is given at the tap.
        shadowOf(AppWidgetManager.getInstance(widgets)).setRequestPinAppWidgetSupported(false);
        List<String> texts = AppStart.shownTexts(widgets.getWindow().getDecorView());
        String list = widgets.getString(R.string.player_widget_list);
        assertTrue(texts.contains(widgets.getString(R.string.player_widget_small)));
        assertTrue(texts.contains(widgets.getString(R.string.player_widget_medium)));
        assertTrue(texts.contains(list));
        // The shadow clock moves on one second before the tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(LockActivityTest.clickText(widgets.getWindow().getDecorView(), list));
        assertEquals(widgets.getString(R.string.player_widget_add_manually), ShadowToast.getTextOfLatestToast());
    }
}
