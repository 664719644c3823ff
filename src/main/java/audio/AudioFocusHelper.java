/*
 * Singleton that the player asks for audio focus before it starts, and that receives the system's
 * later focus changes. requestFocus asks the system once and remembers the grant in hasFocus, so
 * repeated calls cost nothing until a loss or abandonFocus clears it. The focus callbacks pause,
 * duck or resume the shared PlayerManager, and resumeOnGain remembers that a short loss
 * interrupted playback. Two preferences steer the callbacks: simultaneous play and the resume
 * dialog.
 */
package audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.lb.library.ApplicationHolder;

import app.common.MusicPreferences;
import player.EqualizerController;
import player.PlayerManager;

/**
 * Holds audio focus for the player. A lasting loss pauses playback (and leaves the resume offer
 * pending), a short loss pauses until focus comes back, and ducking lowers the volume. With
 * simultaneous play switched on, other apps' audio does not pause this one.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Volume for both channels while ducked; a later gain puts it back to full.
     */
    private static final float DUCK_VOLUME = 0.2f;

    private static AudioFocusHelper instance;

    private AudioFocusRequest focusRequest;
    private boolean hasFocus;
    private boolean resumeOnGain;

    private AudioFocusHelper() {
    }

    public static synchronized AudioFocusHelper getInstance() {
        if (instance == null) {
            instance = new AudioFocusHelper();
        }
        return instance;
    }

    private AudioManager getAudioManager() {
        Context context = ApplicationHolder.getInstance().getContext();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Asks for focus; true when playback may start.
     */
    public boolean requestFocus() {
        if (hasFocus) {
            return true;
        }
        AudioManager audioManager = getAudioManager();
        // Without a context there is no AudioManager, so playback goes ahead without focus.
        // hasFocus stays false, and the next call asks again.
        if (audioManager == null) {
            return true;
        }
        int result;
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 focus is requested with an AudioFocusRequest, built once and kept so
            // that abandonFocus releases the same request.
            if (focusRequest == null) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setOnAudioFocusChangeListener(this)
                        .build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Any result other than granted counts as refused, and the caller should not start
        // playback.
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return hasFocus;
    }

    public void abandonFocus() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                // If focus was never requested on this API level, there is nothing to abandon.
                if (focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                }
            } else {
                audioManager.abandonAudioFocus(this);
            }
        }
        // Cleared even without an AudioManager, so the next request asks the system again.
        hasFocus = false;
    }

    private static boolean isSimultaneousPlay() {
        return MusicPreferences.getInstance().getBoolean("simultaneous_play", false);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        PlayerManager player = PlayerManager.getInstance();
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                hasFocus = true;
                // Undoes any ducking. Playback resumes only when a short loss had paused it.
                player.setVolume(1.0f, 1.0f);
                if (resumeOnGain) {
                    resumeOnGain = false;
                    player.play();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                hasFocus = false;
                // A lasting loss cancels any pending resume. With simultaneous play on, playback
                // simply continues.
                resumeOnGain = false;
                if (player.isPlaying() && !isSimultaneousPlay()) {
                    player.pause();
                    // The resume dialog preference defaults to on, so the pending flag is set
                    // unless the user turned it off.
                    if (MusicPreferences.getInstance().getBoolean("resume_play_dialog", true)) {
                        EqualizerController.getInstance().setResumeDialogPending(true);
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                hasFocus = false;
                // resumeOnGain is set only when playback was running, so a song the user had
                // already paused stays paused on gain.
                if (player.isPlaying() && !isSimultaneousPlay()) {
                    resumeOnGain = true;
                    player.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking leaves hasFocus and playback untouched and only lowers the volume,
                // unless simultaneous play is on.
                if (!isSimultaneousPlay()) {
                    player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
                }
                break;
            default:
                break;
        }
    }
}
