/*
 * Turns media key presses into PlayerManager calls, both for ACTION_MEDIA_BUTTON broadcasts and
 * for the playback service's media session, which calls handleKeyEvent. The headset and play/pause
 * keys feed a click counter that is read on the main thread after a short quiet time, so one, two
 * or three quick presses mean play/pause, next or previous. The counter and its pending runnable
 * are static, so every caller shares them.
 */
package com.prisario.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import app.common.MusicPreferences;
import player.PlayerManager;

/**
 * Media buttons of headsets and Bluetooth devices. The single headset button counts clicks:
 * one toggles play/pause, two skip to the next song, three go back to the previous one.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    /**
     * Quiet time in milliseconds after the last press before the count is acted on; each new press
     * starts it again.
     */
    private static final long CLICK_WINDOW = 400;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Presses since the count was last read; clickAction sets it back to 0.
     */
    private static int clickCount;

    private static final Runnable clickAction = new Runnable() {
        @Override
        public void run() {
            // Read and zeroed before the player is called, so the next press starts a new series.
            int count = clickCount;
            clickCount = 0;
            PlayerManager player = PlayerManager.getInstance();
            if (count == 1) {
                player.playPause();
            } else if (count == 2) {
                player.next();
            } else if (count >= 3) {
                player.previous();
            }
        }
    };

    /**
     * One press of the play/pause (or headset) button.
     */
    public static void togglePlayPause() {
        clickCount++;
        // Presses at 0 ms and 250 ms: the first posting is removed, and the second fires at 650 ms
        // with a count of 2, so next is played.
        handler.removeCallbacks(clickAction);
        if (clickCount >= 3) {
            // A third press acts at once, since no higher count has a meaning to wait for.
            clickAction.run();
        } else {
            handler.postDelayed(clickAction, CLICK_WINDOW);
        }
    }

    /**
     * Acts on a key press; true when the key was one of the media keys.
     */
    public static boolean handleKeyEvent(KeyEvent event) {
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            // Releases and repeats are not acted on but still count as handled for media keys, so
            // the whole press is consumed along with its down event; a null event is never
            // handled.
            return event != null && isMediaKey(event.getKeyCode());
        }
        PlayerManager player = PlayerManager.getInstance();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.play();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // Stop is treated like pause, so playback can resume from the same place.
                player.pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                player.next();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                player.previous();
                return true;
            default:
                return false;
        }
    }

    private static boolean isMediaKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        if (!MusicPreferences.getInstance().isHeadsetControlAllow()) {
            // With headset control off the broadcast is left untouched for other receivers.
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (handleKeyEvent(event) && isOrderedBroadcast()) {
            // Only a handled media key in an ordered broadcast stops it from reaching
            // lower-priority receivers.
            abortBroadcast();
        }
    }
}
