/*
 * Owns the platform audio effects tied to one player audio session and keeps their settings in a
 * private preferences store. attach builds the effects for a session, and apply pushes the stored
 * values into them. Each setter writes its key and then goes through post to onStateChanged, which
 * applies again before posting an EqualizerChangedEvent, so subscribers read values already in
 * effect. Band levels come from the selected preset of EqualizerState, which also calls
 * onStateChanged when a band moves. The left/right balance goes to PlayerManager rather than to an
 * effect.
 */
package equalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import com.lb.library.ApplicationHolder;

import org.greenrobot.eventbus.EventBus;

import player.PlayerManager;

/**
 * The sound effects on the player's audio session: the band equalizer with its presets, bass
 * boost, virtualizer, preset reverb, volume boost (loudness) and left/right balance, plus the
 * sound-effect groups that set several of them at once. Values are kept in the
 * "equalizer_preference" store; every change is posted as an
 * {@link EqualizerState.EqualizerChangedEvent} on the event bus.
 */
public class EqualizerManager {
    private static final String TAG = "EqualizerManager";
    /**
     * Stored bass and virtualizer values are multiplied by this to get the platform strength
     * (0..1000), e.g. 0.4 gives 400.
     */
    private static final int MAX_STRENGTH = 1000;
    /**
     * Stored volume boost is multiplied by this to get the loudness target gain in millibels, e.g.
     * 0.5 gives 750 mB.
     */
    private static final int MAX_BOOST_MB = 1500;

    /**
     * The sound-effect group in use (-1 for none).
     */
    public static class SoundEffect {
        /**
         * Index into EFFECT_VALUES, or -1 when no group is in use.
         */
        private final int effectId;

        SoundEffect(int effectId) {
            this.effectId = effectId;
        }

        public int getEffectId() {
            return effectId;
        }
    }

    /**
     * Bass, virtualizer and reverb of each sound-effect group, in the order of the effect list:
     * electronic tube, 3D rotate, low tone, surround, magic sound, live treble.
     */
    private static final float[][] EFFECT_VALUES = {
            {0.4f, 0.2f, 1}, {0.1f, 1.0f, 0}, {0.9f, 0.0f, 0},
            {0.3f, 0.7f, 5}, {0.5f, 0.5f, 4}, {0.0f, 0.3f, 6}
    };

    private static EqualizerManager instance;

    private final SharedPreferences preferences;
    private final EqualizerState state;
    /**
     * -1 means no session is attached; attach compares against it to skip rebuilding for the same
     * session.
     */
    private int audioSession = -1;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    private LoudnessEnhancer loudnessEnhancer;

    private EqualizerManager() {
        Context context = ApplicationHolder.getInstance().getContext();
        preferences = context.getSharedPreferences("equalizer_preference", Context.MODE_PRIVATE);
        state = new EqualizerState(context, preferences);
    }

    public static synchronized EqualizerManager getInstance() {
        if (instance == null) {
            instance = new EqualizerManager();
        }
        return instance;
    }

    // ---- audio session ----

    /**
     * Puts the effects on the player's audio session (once per session) and applies the values.
     */
    public void attach(int sessionId) {
        // Asking again for the current session keeps the existing effects; every setter keeps
        // their values current through apply.
        if (sessionId == audioSession) {
            return;
        }
        // The previous session's effects are released before new ones are made. Each effect is
        // created in its own try, so a device lacking one still gets the rest; the missing one
        // stays null and apply skips it.
        release();
        audioSession = sessionId;
        try {
            equalizer = new Equalizer(0, sessionId);
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "no equalizer", e);
        }
        try {
            bassBoost = new BassBoost(0, sessionId);
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "no bass boost", e);
        }
        try {
            virtualizer = new Virtualizer(0, sessionId);
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "no virtualizer", e);
        }
        try {
            presetReverb = new PresetReverb(0, sessionId);
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "no reverb", e);
        }
        try {
            loudnessEnhancer = new LoudnessEnhancer(sessionId);
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "no loudness enhancer", e);
        }
        apply();
    }

    public void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        audioSession = -1;
    }

    /**
     * Pushes every stored value into the effects (after the band setting changed too).
     */
    public void apply() {
        // A band-count change not yet seen here reloads the presets first, so the levels read
        // below hold one value per slider of the new count.
        int count = ProgressConverter.getBandCount();
        if (count != lastBandCount) {
            lastBandCount = count;
            state.load();
        }
        boolean enabled = isEnabled();
        try {
            if (equalizer != null) {
                equalizer.setEnabled(enabled);
                short bands = equalizer.getNumberOfBands();
                short[] range = equalizer.getBandLevelRange();
                int[] levels = state.getPreset().getBands();
                for (short band = 0; band < bands; band++) {
                    // Each hardware band is matched to the slider nearest its centre frequency.
                    // The platform gives that frequency in milliHertz, hence the division to
                    // Hertz. The level is then clamped to the hardware range, e.g. 1800 with range
                    // -1500..1500 becomes 1500.
                    int slider = nearestSlider(equalizer.getCenterFreq(band) / 1000, count);
                    int level = Math.max(range[0], Math.min(range[1], levels[slider]));
                    equalizer.setBandLevel(band, (short) level);
                }
            }
            if (bassBoost != null) {
                bassBoost.setEnabled(enabled);
                bassBoost.setStrength((short) (getBass() * MAX_STRENGTH));
            }
            if (virtualizer != null) {
                virtualizer.setEnabled(enabled);
                virtualizer.setStrength((short) (getVirtualizer() * MAX_STRENGTH));
            }
            if (presetReverb != null) {
                // Reverb index 0 keeps the reverb off even while the effects are enabled.
                presetReverb.setEnabled(enabled && getReverbIndex() > 0);
                presetReverb.setPreset((short) getReverbIndex());
            }
            if (loudnessEnhancer != null) {
                // Volume boost needs both the master switch and its own switch.
                boolean boost = enabled && isVolumeBoostEnabled();
                loudnessEnhancer.setEnabled(boost);
                loudnessEnhancer.setTargetGain((int) (getVolumeBoost() * MAX_BOOST_MB));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "effects not applied", e);
        }
        // This call sits outside the try, so the balance reaches the player even when an effect
        // call failed and skipped the remaining effects.
        applyBalance();
    }

    /**
     * Field initialisers run before the constructor body, so this holds the band count at
     * creation, the same count the state's first load reads.
     */
    private int lastBandCount = ProgressConverter.getBandCount();

    /**
     * Distance is measured on a log scale, so it works as a ratio: 1000 Hz is as far from 500 as
     * from 2000. On a tie the lower slider wins, because only a strictly smaller distance replaces
     * the best. A count of 0 gives 0, and frequencies below 1 are raised to 1 so the log stays
     * finite.
     */
    private static int nearestSlider(int frequencyHz, int count) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            double distance = Math.abs(Math.log(Math.max(1, frequencyHz)) - Math.log(ProgressConverter.getFrequency(i)));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    private void applyBalance() {
        // With balance off, both channels go back to full volume 1.0, which undoes the stored
        // left/right values without erasing them.
        if (isBalanceEnabled()) {
            PlayerManager.getInstance().setBalance(getLeft(), getRight());
        } else {
            PlayerManager.getInstance().setBalance(1.0f, 1.0f);
        }
    }

    /**
     * Called by EqualizerState after a band moves, as well as by post; the effects are updated
     * before subscribers hear the event.
     */
    void onStateChanged(EqualizerState.EqualizerChangedEvent event) {
        apply();
        EventBus.getDefault().post(event);
    }

    private void post(boolean preset, boolean controls, boolean effect, boolean adapter) {
        onStateChanged(new EqualizerState.EqualizerChangedEvent(preset, controls, effect, adapter));
    }

    // ---- state ----

    public EqualizerState getState() {
        return state;
    }

    /**
     * 1 while the player plays, 0 otherwise.
     */
    public int getPlaybackState() {
        return PlayerManager.getInstance().isPlaying() ? 1 : 0;
    }

    public boolean isEnabled() {
        return preferences.getBoolean("enabled", false);
    }

    public void setEnabled(boolean enabled, boolean save) {
        preferences.edit().putBoolean("enabled", enabled).apply();
        post(true, true, true, false);
    }

    /**
     * Selects a preset of the state's list.
     */
    public void selectPreset(int index) {
        // The state ignores an index outside the list, yet the event is still posted and the
        // effects are applied again.
        state.selectPreset(index);
        post(true, false, false, true);
    }

    public void savePreset(String name) {
        // The state appends the preset and selects it, so the event marks both the preset and the
        // adapter as changed.
        state.saveAs(name);
        post(true, false, false, true);
    }

    /**
     * Every value back to its default.
     */
    public void reset() {
        // The state returns to built-in preset 1 with a zeroed own setting and keeps the saved
        // presets. The master switch "enabled" is not among the removed keys, so it keeps its
        // value.
        state.reset();
        preferences.edit()
                .remove("bass").remove("virtualizer").remove("reverb").remove("volume_boost")
                .remove("volume_boost_enabled").remove("balance_enabled").remove("left").remove("right")
                .remove("effect_id")
                .apply();
        post(true, true, true, true);
    }

    /**
     * The band count changed: the presets are built again for it.
     */
    public void onBandCountChanged() {
        // lastBandCount is updated before post runs apply, so apply does not load the presets a
        // second time.
        lastBandCount = ProgressConverter.getBandCount();
        state.load();
        post(true, false, false, true);
    }

    public SoundEffect getCurrentEffect() {
        return new SoundEffect(preferences.getInt("effect_id", -1));
    }

    /**
     * Uses the sound-effect group: its bass, virtualizer and reverb are set at once.
     */
    public void useEffect(int effectId, boolean save) {
        // An id outside the six groups is ignored without storing or posting anything.
        if (effectId < 0 || effectId >= EFFECT_VALUES.length) {
            return;
        }
        float[] values = EFFECT_VALUES[effectId];
        // Using a group also turns the master switch on; e.g. id 3 stores bass 0.3, virtualizer
        // 0.7 and reverb 5.
        preferences.edit()
                .putInt("effect_id", effectId)
                .putBoolean("enabled", true)
                .putFloat("bass", values[0])
                .putFloat("virtualizer", values[1])
                .putInt("reverb", (int) values[2])
                .apply();
        post(false, true, true, false);
    }

    /**
     * Switching off ends the sound-effect group (the values it set stay).
     */
    public void setEffectEnabled(boolean enabled, boolean save) {
        // Switching on stores nothing; only the event is posted.
        if (!enabled) {
            preferences.edit().putInt("effect_id", -1).apply();
        }
        post(false, false, true, false);
    }

    public float getBass() {
        return preferences.getFloat("bass", 0f);
    }

    public void setBass(float value, boolean save) {
        preferences.edit().putFloat("bass", value).apply();
        post(false, false, false, false);
    }

    public float getVirtualizer() {
        return preferences.getFloat("virtualizer", 0f);
    }

    public void setVirtualizer(float value, boolean save) {
        preferences.edit().putFloat("virtualizer", value).apply();
        post(false, false, false, false);
    }

    public int getReverbIndex() {
        return preferences.getInt("reverb", 0);
    }

    public void setReverbIndex(int index) {
        preferences.edit().putInt("reverb", index).apply();
        post(false, false, false, false);
    }

    public float getVolumeBoost() {
        return preferences.getFloat("volume_boost", 0f);
    }

    public void setVolumeBoost(float value, boolean save) {
        preferences.edit().putFloat("volume_boost", value).apply();
        post(false, false, false, false);
    }

    public boolean isVolumeBoostEnabled() {
        return preferences.getBoolean("volume_boost_enabled", false);
    }

    public void setVolumeBoostEnabled(boolean enabled, boolean save) {
        preferences.edit().putBoolean("volume_boost_enabled", enabled).apply();
        post(false, false, false, false);
    }

    public boolean isBalanceEnabled() {
        return preferences.getBoolean("balance_enabled", false);
    }

    public void setBalanceEnabled(boolean enabled, boolean save) {
        preferences.edit().putBoolean("balance_enabled", enabled).apply();
        post(false, false, false, false);
    }

    /**
     * Left channel volume, 0..1.
     */
    public float getLeft() {
        return preferences.getFloat("left", 1f);
    }

    /**
     * Left and right changes go straight to the player's balance, without posting an event or
     * touching the other effects.
     */
    public void setLeft(float value) {
        preferences.edit().putFloat("left", value).apply();
        applyBalance();
    }

    public float getRight() {
        return preferences.getFloat("right", 1f);
    }

    public void setRight(float value) {
        preferences.edit().putFloat("right", value).apply();
        applyBalance();
    }
}
