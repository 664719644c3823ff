/*
 * Runs as a started service that mirrors PlayerManager's state into a MediaSession and a
 * notification: each command in onStartCommand and each state change reported to the StateListener
 * ends in updateAll, which rebuilds both. The notification keeps the service in the foreground
 * only while playing; when paused it stays as a plain notification, and with an empty queue it is
 * removed. Notification buttons and dismissal come back as intents to onStartCommand, session and
 * media key events go to SessionCallback, and headphone broadcasts go to noisyReceiver, all ending
 * in PlayerManager calls.
 */
package com.prisario.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.music.entity.Music;

import app.common.MusicPreferences;
import audio.AudioFocusHelper;
import desktop.DesktopLyricManager;
import media.music.musicplayer.mp3player.R;
import player.EmbeddedArt;
import player.LockScreenHelper;
import player.PlayerManager;
import theme.ThemeManager;

/**
 * The playback service: keeps playback alive in the background with a media notification
 * (play/pause, previous, next, close), a media session for the lock screen and media keys, and
 * pauses when headphones are unplugged. Others talk to it through {@link #sendAction}.
 */
public class MusicPlayService extends Service implements PlayerManager.StateListener {
    private static final String TAG = "MusicPlayService";

    /**
     * Actions read by onStartCommand; START, UPDATE_NOTIFICATION and NOTIFICATION_STYLE have no
     * branch there and only refresh the session and notification.
     */
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_STYLE = "ACTION_NOTIFICATION_STYLE";
    public static final String ACTION_PLAY_PAUSE = "ACTION_PLAY_PAUSE";
    public static final String ACTION_NEXT = "ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    public static final String ACTION_CLOSE = "ACTION_CLOSE";

    private static final String CHANNEL_ID = "music_playback";
    /**
     * The same id is used by startForeground, notify and cancel, so all three address one
     * notification.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * True from onCreate to onDestroy.
     */
    private static boolean running;

    private MediaSession mediaSession;
    private NotificationManager notificationManager;
    /**
     * Set by startForeground; tells updateNotification whether a pause must first leave the
     * foreground.
     */
    private boolean foreground;
    /**
     * Guards unregisterReceiver in onDestroy so it runs at most once.
     */
    private boolean noisyRegistered;

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Unplugging pauses only when that preference is on.
                if (MusicPreferences.getInstance().isHeadsetOutStop()) {
                    PlayerManager.getInstance().pause();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && !isInitialStickyBroadcast()) {
                // A headset plugged in starts playback when the user asked for it.
                if (intent.getIntExtra("state", 0) == 1 && MusicPreferences.getInstance().isHeadsetInPlay()
                        && !PlayerManager.getInstance().isPlaying()) {
                    // State 1 means plugged in; isInitialStickyBroadcast skips the sticky headset
                    // broadcast delivered at registration, so creating the service alone never
                    // starts playback.
                    PlayerManager.getInstance().play();
                }
            }
        }
    };

    public static boolean isRunning() {
        return running;
    }

    /**
     * Hands the action to the service, starting it when needed.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // A background start is refused from API 26 on; while playing it may run in front.
            if (Build.VERSION.SDK_INT >= 26 && PlayerManager.getInstance().isPlaying()) {
                // startForegroundService requires a startForeground call soon after, which
                // updateNotification makes only while playing, so this fallback is taken only
                // then.
                context.startForegroundService(intent);
            } else {
                // Otherwise the action is dropped and only logged.
                Log.w(TAG, "service not started: " + action);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Low importance lets the notification appear without sound; badges are turned off.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.player_notify_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        mediaSession = new MediaSession(this, TAG);
        mediaSession.setCallback(new SessionCallback());
        // Active from creation, so the lock screen and media keys reach SessionCallback from the
        // start.
        mediaSession.setActive(true);
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Unplug and plug broadcasts are handled only while the service exists; onDestroy
        // unregisters them.
        registerReceiver(noisyReceiver, filter);
        noisyRegistered = true;
        // Removed again in onDestroy, so a destroyed service gets no more state changes.
        PlayerManager.getInstance().addStateListener(this);
        LockScreenHelper.getInstance().refresh();
        DesktopLyricManager.getInstance().refresh();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action leads to no player call, only to a refresh.
        String action = intent == null ? null : intent.getAction();
        PlayerManager player = PlayerManager.getInstance();
        if (ACTION_PLAY_PAUSE.equals(action)) {
            player.playPause();
        } else if (ACTION_NEXT.equals(action)) {
            player.next();
        } else if (ACTION_PREVIOUS.equals(action)) {
            player.previous();
        } else if (ACTION_CLOSE.equals(action)) {
            // Pauses, drops the notification and stops the service, returning before updateAll so
            // the notification is not posted again.
            player.pause();
            stopForegroundCompat(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        updateAll();
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; callers use sendAction.
        return null;
    }

    @Override
    public void onPlayerStateChanged() {
        updateAll();
    }

    private void updateAll() {
        updateSession();
        updateNotification();
    }

    private void updateSession() {
        PlayerManager player = PlayerManager.getInstance();
        Music music = player.getCurrentMusic();
        // The art is requested at 256 for both the session and the notification.
        MediaMetadata.Builder metadata = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, music.getTitle())
                .putString(MediaMetadata.METADATA_KEY_ARTIST, music.getArtist())
                .putString(MediaMetadata.METADATA_KEY_ALBUM, music.getAlbum())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, player.getDuration())
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, EmbeddedArt.get(music, 256));
        mediaSession.setMetadata(metadata.build());
        // Speed 1 while playing and 0 when paused; the listed actions decide which controls the
        // lock screen and connected devices offer.
        int state = player.isPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
        mediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_SEEK_TO | PlaybackState.ACTION_STOP)
                .setState(state, player.getProgress(), player.isPlaying() ? 1.0f : 0f)
                .build());
    }

    private PendingIntent serviceIntent(String action, int requestCode) {
        Intent intent = new Intent(this, MusicPlayService.class);
        intent.setAction(action);
        // Each button has its own request code (1 to 5); FLAG_IMMUTABLE keeps the intents fixed
        // once sent to the system.
        return PendingIntent.getService(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent contentIntent() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent the notification gets no tap action.
        if (intent == null) {
            return null;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds the notification of the song playing: media style unless the old style is chosen,
     * in the theme's colour when coloured notifications are on.
     */
    Notification buildNotification() {
        PlayerManager player = PlayerManager.getInstance();
        Music music = player.getCurrentMusic();
        boolean playing = player.isPlaying();
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        String artist = music.getArtist();
        // Ongoing only while playing, so a paused notification can be swiped away, and its delete
        // intent then sends ACTION_CLOSE.
        builder.setSmallIcon(R.drawable.player_notify_icon)
                .setContentTitle(music.getTitle())
                .setContentText(TextUtils.isEmpty(artist) ? getString(R.string.player_unknown_artist) : artist)
                .setLargeIcon(EmbeddedArt.get(music, 256))
                .setContentIntent(contentIntent())
                .setDeleteIntent(serviceIntent(ACTION_CLOSE, 5))
                .setOngoing(playing)
                .setShowWhen(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .addAction(new Notification.Action.Builder(R.drawable.player_notify_previous,
                        getString(R.string.player_notify_previous), serviceIntent(ACTION_PREVIOUS, 1)).build())
                .addAction(new Notification.Action.Builder(playing ? R.drawable.player_notify_pause : R.drawable.player_notify_play,
                        getString(playing ? R.string.player_notify_pause : R.string.player_notify_play),
                        serviceIntent(ACTION_PLAY_PAUSE, 2)).build())
                .addAction(new Notification.Action.Builder(R.drawable.player_notify_next,
                        getString(R.string.player_notify_next), serviceIntent(ACTION_NEXT, 3)).build())
                .addAction(new Notification.Action.Builder(R.drawable.player_notify_close,
                        getString(R.string.player_notify_close), serviceIntent(ACTION_CLOSE, 4)).build());
        MusicPreferences preferences = MusicPreferences.getInstance();
        if (!preferences.getBoolean("use_old_notification", false)) {
            // The compact view shows actions 0, 1 and 2, previous, play/pause and next; close
            // appears only when expanded.
            builder.setStyle(new Notification.MediaStyle()
                    .setMediaSession(mediaSession.getSessionToken())
                    .setShowActionsInCompactView(0, 1, 2));
        }
        if (preferences.getBoolean("use_color_notification", false)) {
            // Coloured with the current theme; colorizing the background is only available from
            // API 26.
            builder.setColor(ThemeManager.getInstance().getTheme().getColor());
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setColorized(true);
            }
        }
        return builder.build();
    }

    private void updateNotification() {
        PlayerManager player = PlayerManager.getInstance();
        // With nothing queued there is nothing to show, so the notification is removed and the
        // foreground left.
        if (player.getQueueSize() == 0) {
            stopForegroundCompat(true);
            return;
        }
        Notification notification = buildNotification();
        if (player.isPlaying()) {
            // Repeated calls while playing only replace the notification under the same id.
            startForeground(NOTIFICATION_ID, notification);
            foreground = true;
        } else {
            if (foreground) {
                // Keeps the notification while leaving the foreground, then notify updates it in
                // place.
                stopForegroundCompat(false);
            }
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    private void stopForegroundCompat(boolean removeNotification) {
        // cancel also clears a notification posted with notify after the service left the
        // foreground.
        stopForeground(removeNotification);
        foreground = false;
        if (removeNotification) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        PlayerManager.getInstance().removeStateListener(this);
        if (noisyRegistered) {
            unregisterReceiver(noisyReceiver);
            noisyRegistered = false;
        }
        LockScreenHelper.getInstance().release();
        // Audio focus is kept while playback continues without the service.
        if (!PlayerManager.getInstance().isPlaying()) {
            AudioFocusHelper.getInstance().abandonFocus();
        }
        mediaSession.setActive(false);
        mediaSession.release();
        // Leaves the foreground and removes the notification as the last step before the
        // superclass.
        stopForegroundCompat(true);
        super.onDestroy();
    }

    /**
     * Lock-screen, Bluetooth and headset controls.
     */
    private static class SessionCallback extends MediaSession.Callback {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            // With headset control off the button is swallowed, so none of the callbacks below
            // run.
            if (!MusicPreferences.getInstance().isHeadsetControlAllow()) {
                return true;
            }
            // Keys that handleKeyEvent takes use the click counting; others fall back to the
            // default mapping onto onPlay, onPause and the rest.
            if (MediaButtonReceiver.handleKeyEvent(mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT))) {
                return true;
            }
            return super.onMediaButtonEvent(mediaButtonIntent);
        }

        @Override
        public void onPlay() {
            PlayerManager.getInstance().play();
        }

        @Override
        public void onPause() {
            PlayerManager.getInstance().pause();
        }

        @Override
        public void onStop() {
            // Stop only pauses; the service and its notification stay.
            PlayerManager.getInstance().pause();
        }

        @Override
        public void onSkipToNext() {
            PlayerManager.getInstance().next();
        }

        @Override
        public void onSkipToPrevious() {
            PlayerManager.getInstance().previous();
        }

        @Override
        public void onSeekTo(long position) {
            // Positions are milliseconds, cast from long to int.
            PlayerManager.getInstance().seekTo((int) position, false);
        }
    }
}
