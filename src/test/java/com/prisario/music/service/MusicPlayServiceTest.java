/*
 * Checks the playback service's notification and the media-button receiver against the shared
 * PlayerManager. Before each test, the app is started and three songs are queued in loop-all
 * order, so next and previous have a fixed result: Morning Light, River Song, Night Walk. The
 * notification test finds the service intent the app started and runs the service. It then fires
 * the notification's button intents back into it, reading the newest foreground notification after
 * each change. The media-button test feeds key presses to the receiver directly, and uses
 * PlayerTests.advance where a headset click is only acted on later.
 */
package com.prisario.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.common.MusicPreferences;
import mode.PlayMode;
import player.PlayerManager;
import player.PlayerTests;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {
    private Application app;
    private PlayerManager player;

    @Before
    public void start() throws Exception {
        PlayerTests.startApp();
        app = RuntimeEnvironment.getApplication();
        player = PlayerManager.getInstance();
        player.setPlayMode(PlayMode.valueOf(PlayMode.LOOP_ALL));
        player.playList(PlayerTests.songs("Morning Light", "River Song", "Night Walk"), 0, 0);
    }

    /**
     * The title is taken from the notification's extras, where the shown song name is stored.
     */
    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Taps a notification button: its intent reaches the service. */
    private static void tap(ServiceController<MusicPlayService> service, Notification notification, int action) {
        PendingIntent pending = notification.actions[action].actionIntent;
        // Uses the intent stored in the button's PendingIntent. The start id action + 2 keeps each
        // tap's id apart from the first start's id of 1.
        service.withIntent(shadowOf(pending).getSavedIntent()).startCommand(0, action + 2);
    }

    @Test
    public void notificationShowsAndControlsPlayback() {
        Intent started = shadowOf(app).getNextStartedService();
        // Skips any other services the app started until the playback service's intent comes up.
        while (!MusicPlayService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Morning Light", title(notification));
        // Four buttons. The checks below show index 0 goes back, 1 toggles play and pause, 2 goes
        // next and 3 stops.
        assertEquals(4, notification.actions.length);

        tap(service, notification, 2);
        assertEquals("River Song", player.getCurrentMusic().getTitle());
        // The notification is read again, because next replaces it with one showing the new title.
        notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("River Song", title(notification));

        tap(service, notification, 0);
        assertEquals("Morning Light", player.getCurrentMusic().getTitle());

        // Paused, the notification stays but may be swiped away.
        tap(service, notification, 1);
        assertFalse(player.isPlaying());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification paused = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Morning Light", title(paused));
        // When paused, FLAG_ONGOING_EVENT is cleared, which lets the notification be swiped away.
        assertEquals(0, paused.flags & Notification.FLAG_ONGOING_EVENT);

        tap(service, notification, 1);
        assertTrue(player.isPlaying());
        tap(service, notification, 3);
        assertFalse(player.isPlaying());
        // The stop button both pauses the player and makes the service stop itself, which also
        // removes every notification.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void mediaButtonsControlPlayback() {
        MediaButtonReceiver receiver = new MediaButtonReceiver();
        press(receiver, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("River Song", player.getCurrentMusic().getTitle());
        press(receiver, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Morning Light", player.getCurrentMusic().getTitle());
        press(receiver, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player.isPlaying());
        press(receiver, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.isPlaying());

        // The headset button: one click toggles, two skip ahead, three go back.
        press(receiver, KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(player.isPlaying());
        // A single click leaves playback unchanged at first; the pause only shows up after 500 ms
        // have passed.
        PlayerTests.advance(500);
        assertFalse(player.isPlaying());
        press(receiver, KeyEvent.KEYCODE_HEADSETHOOK);
        press(receiver, KeyEvent.KEYCODE_HEADSETHOOK);
        PlayerTests.advance(500);
        // Two clicks, followed by the wait, skip to River Song and keep it playing.
        assertEquals("River Song", player.getCurrentMusic().getTitle());
        assertTrue(player.isPlaying());
        for (int i = 0; i < 3; i++) {
            press(receiver, KeyEvent.KEYCODE_HEADSETHOOK);
        }
        // After three clicks, the song goes back with no wait needed.
        assertEquals("Morning Light", player.getCurrentMusic().getTitle());

        // Switched off in the settings, the buttons do nothing.
        MusicPreferences.getInstance().putBoolean("preference_headset_control_allow", false);
        press(receiver, KeyEvent.KEYCODE_MEDIA_NEXT);
        // With the setting switched off, next is ignored and Morning Light stays.
        assertEquals("Morning Light", player.getCurrentMusic().getTitle());
    }

    /**
     * Each press is a key down followed by a key up on the same intent. The second putExtra
     * replaces the first event.
     */
    private void press(MediaButtonReceiver receiver, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        receiver.onReceive(app, intent);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        receiver.onReceive(app, intent);
    }
}
