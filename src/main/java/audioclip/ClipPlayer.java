/*
 * Wraps a MediaPlayer for the clip editor. prepare loads the song synchronously, togglePlay starts
 * or pauses, and a runnable on the main looper polls the position every 40 ms, reporting it and
 * stopping at the clip end. Call prepare first: until it succeeds, every query returns 0 and every
 * command does nothing. release frees the player and stops polling, after which the object acts
 * unprepared. Positions and clip bounds are in milliseconds.
 */
package audioclip;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.prisario.music.entity.Music;

/**
 * Plays the part of a song between the clip start and end for the clip editor, reporting the
 * position while it plays.
 */
public class ClipPlayer implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "ClipPlayer";
    private static final long TICK = 40;
    private static final int SEEK_STEP = 1000;

    public interface ClipPlayerListener {
        void onPlayProgress(int position);

        void onPlayStateChanged(boolean playing);

        /**
         * Playback reached the clip end (true) or the end of the file (false).
         */
        void onPlaybackCompleted(boolean clipEnd);
    }

    private final Music music;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private ClipPlayerListener listener;
    private boolean prepared;
    private int clipStart;
    /**
     * With no end set, playback runs until the file itself completes.
     */
    private int clipEnd = Integer.MAX_VALUE;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Drops any pending tick first, so calling run while one is queued never starts a
            // second polling chain.
            handler.removeCallbacks(this);
            if (!isPlaying()) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            // At the clip end the listener gets exactly clipEnd as progress and polling stops. The
            // MediaPlayer itself is not paused here.
            if (position >= clipEnd) {
                if (listener != null) {
                    listener.onPlayProgress(clipEnd);
                    listener.onPlaybackCompleted(true);
                }
                return;
            }
            if (listener != null) {
                listener.onPlayProgress(position);
            }
            handler.postDelayed(this, TICK);
        }
    };

    public ClipPlayer(Music music) {
        this.music = music;
    }

    public void setListener(ClipPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the song; false when it cannot be played.
     */
    public boolean prepare() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(music.getPath());
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();
            prepared = true;
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + music.getPath(), e);
            prepared = false;
        }
        return prepared;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void setClipStart(int clipStart) {
        // Negative starts become 0, while the end is stored as given.
        this.clipStart = Math.max(0, clipStart);
    }

    public void setClipEnd(int clipEnd) {
        this.clipEnd = clipEnd;
    }

    public void seekTo(int position) {
        if (prepared) {
            // The listener hears the new position at once, without waiting for the seek to finish.
            // The position is not held inside the clip.
            mediaPlayer.seekTo(Math.max(0, position));
            if (listener != null) {
                listener.onPlayProgress(Math.max(0, position));
            }
        }
    }

    /**
     * Plays from the current position (from the clip start when outside the clip), or pauses.
     */
    public void togglePlay() {
        if (!prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            pause();
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        // Outside [clipStart, clipEnd) play restarts from the clip start: with a 5000–9000 ms clip
        // and the position at 9500, it seeks to 5000.
        if (position < clipStart || position >= clipEnd) {
            mediaPlayer.seekTo(clipStart);
        }
        mediaPlayer.start();
        if (listener != null) {
            listener.onPlayStateChanged(true);
        }
        // Reports the position at once and schedules the next poll.
        tick.run();
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(tick);
        if (listener != null) {
            // The listener is told playback stopped even when nothing was playing.
            listener.onPlayStateChanged(false);
        }
    }

    public void rewind() {
        if (prepared) {
            // Goes one second back but not before the clip start: at 5600 ms with a start of 5000,
            // it lands on 5000.
            seekTo(Math.max(clipStart, mediaPlayer.getCurrentPosition() - SEEK_STEP));
        }
    }

    public void fastForward() {
        if (prepared) {
            // The end bound is the clip end or the duration, whichever is smaller; with no clip
            // end set, that is the duration.
            int end = Math.min(clipEnd, mediaPlayer.getDuration());
            seekTo(Math.min(end, mediaPlayer.getCurrentPosition() + SEEK_STEP));
        }
    }

    public void release() {
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onPlayStateChanged(false);
            // Reached only at the end of the file; the clip end is caught by polling instead.
            listener.onPlaybackCompleted(false);
        }
    }
}
