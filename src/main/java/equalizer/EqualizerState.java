/*
 * Holds the equalizer preset list and the index in use, both rebuilt by load from the preferences
 * store. The list holds the user's own bands, ten built-in five-band presets and the user's saved
 * presets, each fitted to the current band count. Saved presets are one text with a
 * "name|b1,b2,..." line per preset. setBandValue tells EqualizerManager itself, while
 * selectPreset, saveAs and reset are called by the manager, which applies the effects and posts
 * afterwards.
 */
package equalizer;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisario.music.entity.Effect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.music.musicplayer.mp3player.R;

/**
 * The equalizer presets and the one in use. Index 0 is the user's own setting (changed by moving
 * a band), 1..10 the built-in presets, and after them the presets the user saved. Band values are
 * slider values in millibels, as many as the current band count.
 */
public class EqualizerState {
    private static final String KEY_PRESET = "preset_index";
    private static final String KEY_CUSTOM = "custom_bands";
    private static final String KEY_SAVED = "saved_presets";

    /**
     * The equalizer changed; the flags say which part (screens subscribe on the event bus).
     */
    public static class EqualizerChangedEvent {
        private final boolean presetChanged;
        private final boolean controlsChanged;
        private final boolean effectChanged;
        private final boolean adapterChanged;

        public EqualizerChangedEvent(boolean presetChanged, boolean controlsChanged, boolean effectChanged, boolean adapterChanged) {
            this.presetChanged = presetChanged;
            this.controlsChanged = controlsChanged;
            this.effectChanged = effectChanged;
            this.adapterChanged = adapterChanged;
        }

        public boolean isPresetChanged() {
            return presetChanged;
        }

        public boolean isControlsChanged() {
            return controlsChanged;
        }

        public boolean isEffectChanged() {
            return effectChanged;
        }

        public boolean isAdapterChanged() {
            return adapterChanged;
        }
    }

    /**
     * Names of the built-in presets, in the same order as the rows of PRESET_BANDS; row i becomes
     * list index i + 1.
     */
    private static final int[] PRESET_NAMES = {
            R.string.player_eq_preset_normal, R.string.player_eq_preset_classical, R.string.player_eq_preset_dance,
            R.string.player_eq_preset_flat, R.string.player_eq_preset_folk, R.string.player_eq_preset_heavy_metal,
            R.string.player_eq_preset_hip_hop, R.string.player_eq_preset_jazz, R.string.player_eq_preset_pop,
            R.string.player_eq_preset_rock
    };

    /**
     * Built-in presets at the five bands 60Hz, 230Hz, 910Hz, 3.6kHz and 14kHz.
     */
    private static final int[][] PRESET_BANDS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500}
    };

    private final Context context;
    private final SharedPreferences preferences;
    private final List<Effect> presets = new ArrayList<>();
    /**
     * Index into presets of the one in use; load keeps it inside the list.
     */
    private int presetIndex;

    EqualizerState(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        load();
    }

    /**
     * Builds the preset list for the current band count.
     */
    void load() {
        int count = ProgressConverter.getBandCount();
        presets.clear();
        Effect custom = new Effect();
        // The own setting is type 1 with id 0. Its bands come from the stored text, or are five
        // zeros when nothing is stored.
        custom.setType(1);
        custom.setPresetId(0);
        custom.setBands(fit(parseBands(preferences.getString(KEY_CUSTOM, null)), count));
        presets.add(custom);
        for (int i = 0; i < PRESET_NAMES.length; i++) {
            Effect preset = new Effect();
            // Built-in presets get no type and take ids 1..10, equal to their list index.
            preset.setPresetId(i + 1);
            preset.setPresetName(context.getString(PRESET_NAMES[i]));
            preset.setBands(fit(PRESET_BANDS[i], count));
            presets.add(preset);
        }
        String saved = preferences.getString(KEY_SAVED, "");
        if (!saved.isEmpty()) {
            for (String entry : saved.split("\n")) {
                // lastIndexOf finds the separator before the band list. A result of -1 (no '|') or
                // 0 (empty name) skips the line.
                int split = entry.lastIndexOf('|');
                if (split <= 0) {
                    continue;
                }
                Effect preset = new Effect();
                preset.setType(2);
                // The id is the index the preset gets in the list.
                preset.setPresetId(presets.size());
                preset.setPresetName(entry.substring(0, split));
                preset.setBands(fit(parseBands(entry.substring(split + 1)), count));
                presets.add(preset);
            }
        }
        // A stored index outside the rebuilt list falls back to 1, the first built-in preset.
        presetIndex = preferences.getInt(KEY_PRESET, 1);
        if (presetIndex < 0 || presetIndex >= presets.size()) {
            presetIndex = 1;
        }
    }

    private static int[] parseBands(String text) {
        // Null or empty text gives five zeros, and a part that is not a number becomes 0, e.g.
        // "300,x,100" gives {300, 0, 100}.
        if (text == null || text.isEmpty()) {
            return new int[5];
        }
        String[] parts = text.split(",");
        int[] bands = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                bands[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                bands[i] = 0;
            }
        }
        return bands;
    }

    /**
     * Writes the first count values, so bands needs at least that many.
     */
    private static String joinBands(int[] bands, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(bands[i]);
        }
        return builder.toString();
    }

    /**
     * Stretches or squeezes the band values to count bands (linear between neighbours).
     */
    static int[] fit(int[] bands, int count) {
        int[] result = new int[count];
        // Same length gives a plain copy, so the result never shares the input array.
        if (bands.length == count) {
            System.arraycopy(bands, 0, result, 0, count);
            return result;
        }
        if (bands.length == 0) {
            return result;
        }
        for (int i = 0; i < count; i++) {
            // Maps output slot i onto the input scale. E.g. from five to ten bands, i = 1 gives
            // position 4/9 ≈ 0.444; with 300 and 0 at inputs 0 and 1, that yields round(300 ×
            // 0.556) = 167. A count of 1 takes the first value, and the last slot lands on the
            // last input, where high is clamped.
            float position = count == 1 ? 0 : i * (bands.length - 1) / (float) (count - 1);
            int low = (int) Math.floor(position);
            int high = Math.min(bands.length - 1, low + 1);
            float weight = position - low;
            result[i] = Math.round(bands[low] * (1 - weight) + bands[high] * weight);
        }
        return result;
    }

    /**
     * The preset in use.
     */
    public Effect getPreset() {
        // Returns the list's own object, so changing its bands changes the preset.
        return presets.get(presetIndex);
    }

    public int getPresetIndex() {
        return presetIndex;
    }

    public List<Effect> getPresets() {
        return presets;
    }

    /**
     * Moves one band; the setting becomes the user's own (index 0) from then on.
     */
    public void setBandValue(int band, int level) {
        int count = ProgressConverter.getBandCount();
        // When another preset was in use, its bands are first copied into slot 0, so moving one
        // band keeps the others as they were shown. The event's preset flag is set only for this
        // switch.
        boolean presetChanged = presetIndex != 0;
        if (presetChanged) {
            presets.get(0).setBands(Arrays.copyOf(getPreset().getBands(), count));
            presetIndex = 0;
        }
        presets.get(0).setBand(band, level);
        preferences.edit()
                .putInt(KEY_PRESET, 0)
                .putString(KEY_CUSTOM, joinBands(presets.get(0).getBands(), count))
                .apply();
        // The manager applies the effects and posts the event; no other method of this class
        // notifies it.
        EqualizerManager.getInstance().onStateChanged(new EqualizerChangedEvent(presetChanged, false, false, false));
    }

    void selectPreset(int index) {
        if (index < 0 || index >= presets.size()) {
            return;
        }
        presetIndex = index;
        preferences.edit().putInt(KEY_PRESET, index).apply();
    }

    /**
     * Keeps the current band values as a new preset under the name and selects it.
     */
    void saveAs(String name) {
        int count = ProgressConverter.getBandCount();
        // Line breaks and '|' in the name become spaces, so the entry stays one line with one
        // separator.
        String entry = name.replace('\n', ' ').replace('|', ' ') + "|" + joinBands(getPreset().getBands(), count);
        String saved = preferences.getString(KEY_SAVED, "");
        saved = saved.isEmpty() ? entry : saved + "\n" + entry;
        preferences.edit().putString(KEY_SAVED, saved).apply();
        // load rebuilds the list with the new entry last, and that entry is then selected and its
        // index stored.
        load();
        selectPreset(presets.size() - 1);
    }

    /**
     * Back to the first built-in preset with a flat own setting.
     */
    void reset() {
        // Saved presets stay; with the own bands removed, load gives the own setting all zeros.
        preferences.edit().remove(KEY_CUSTOM).putInt(KEY_PRESET, 1).apply();
        load();
    }
}
