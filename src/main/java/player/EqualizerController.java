package player;

import android.content.Context;
import android.media.AudioManager;

import com.lb.library.ApplicationHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import audio.AudioFocusHelper;

/**
 * The music volume as the equalizer screens show it, the volume keys, and the pending "resume
 * playback" offer after another app took the audio.
 */
public class EqualizerController {

    public interface Listener {
        /**
         * The volume changed; the screen reads it again.
         */
        void syncVolume();
    }

    private static EqualizerController instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean resumeDialogPending;

    private EqualizerController() {
    }

    public static synchronized EqualizerController getInstance() {
        if (instance == null) {
            instance = new EqualizerController();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private AudioManager getAudioManager() {
        Context context = ApplicationHolder.getInstance().getContext();
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Music volume, 0..1.
     */
    public float getVolume() {
        AudioManager audioManager = getAudioManager();
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max <= 0 ? 0f : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }

    public void setVolume(float volume) {
        AudioManager audioManager = getAudioManager();
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int index = Math.round(Math.max(0f, Math.min(1f, volume)) * max);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        notifyVolume();
    }

    /**
     * One volume step up or down (the volume keys), with the system's volume panel.
     */
    public void adjustVolume(boolean up) {
        getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        notifyVolume();
    }

    public void onVolumeKeyUp() {
        notifyVolume();
    }

    private void notifyVolume() {
        for (Listener listener : listeners) {
            listener.syncVolume();
        }
    }

    public boolean isResumeDialogPending() {
        return resumeDialogPending;
    }

    public void setResumeDialogPending(boolean pending) {
        resumeDialogPending = pending;
    }

    /**
     * Simultaneous play was switched; with it on, the player takes the focus back when it
     * plays, so it is asked for again now.
     */
    public void onSimultaneousPlayChanged(boolean enabled) {
        if (PlayerManager.getInstance().isPlaying()) {
            AudioFocusHelper.getInstance().requestFocus();
        }
    }
}
