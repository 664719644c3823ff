/*
 * Wraps one MediaPlayer, created on first use, that loads, prepares and plays a single path at a
 * time, and passes its completion and error events to the Callback it was built with. The prepared
 * flag guards each call that needs a ready player, so calls made before a load or after a failure,
 * stop or error do nothing or return 0. Speed, pitch and volume are kept in fields and applied to
 * each file as it is loaded, so they carry over from song to song.
 */
package player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

/**
 * The MediaPlayer behind the player: loads one song at a time and reports when it ends or fails.
 * Speed and pitch are applied through PlaybackParams where the system has them.
 */
public class PlayerEngine implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "PlayerEngine";

    public interface Callback {
        void onCompletion();

        void onError();
    }

    private MediaPlayer mediaPlayer;
    private final Callback callback;
    private String dataSource;
    private boolean prepared;
    private float speed = 1.0f;
    private float pitch = 1.0f;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;

    PlayerEngine(Callback callback) {
        this.callback = callback;
    }

    /**
     * Builds the player on first use with media/music audio attributes and this object as its
     * listener; release sets it back to null, so the next call builds a new one.
     */
    private MediaPlayer ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
        return mediaPlayer;
    }

    /**
     * Loads the file and prepares it; false when the file cannot be played.
     */
    public boolean load(String path) {
        MediaPlayer player = ensurePlayer();
        // Cleared before the reset so that, if any later step throws, the engine reports not
        // prepared and start, seek and position reads stay inactive.
        prepared = false;
        dataSource = path;
        try {
            // Reset puts a reused player back into the idle state that setDataSource requires.
            player.reset();
            player.setDataSource(path);
            // Synchronous prepare: load returns only once the file is ready or has failed,
            // blocking the calling thread meanwhile.
            player.prepare();
            prepared = true;
            // The stored speed, pitch and volume are applied to each newly prepared file, so a new
            // song plays with the values set earlier.
            applyParams();
            player.setVolume(leftVolume, rightVolume);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "load failed: " + path, e);
            return false;
        }
    }

    public String getDataSource() {
        return dataSource;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
        dataSource = null;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(long position) {
        if (prepared) {
            mediaPlayer.seekTo((int) Math.max(0, position));
        }
    }

    public int getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Builds the player if needed, so a session id exists even before the first load.
     */
    public int getAudioSessionId() {
        return ensurePlayer().getAudioSessionId();
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    public float getSpeed() {
        return speed;
    }

    public float getPitch() {
        return pitch;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applyParams();
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
        applyParams();
    }

    private void applyParams() {
        // Playback params exist from API 23 on and need a prepared player; otherwise the values
        // are only stored and take effect at the next load.
        if (!prepared || Build.VERSION.SDK_INT < 23) {
            return;
        }
        // Read first so that the pause below can undo a start caused by setting the params.
        boolean playing = mediaPlayer.isPlaying();
        try {
            PlaybackParams params = new PlaybackParams().setSpeed(speed).setPitch(pitch);
            mediaPlayer.setPlaybackParams(params);
            // Setting params starts a paused player; it keeps its state.
            if (!playing && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            Log.w(TAG, "playback params refused", e);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        callback.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "error " + what + "/" + extra);
        // Later calls treat the player as unloaded until the next load.
        prepared = false;
        callback.onError();
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true;
    }
}
