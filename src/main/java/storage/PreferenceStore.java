package storage;

import android.content.SharedPreferences;

import java.util.Map;

import preference.BasePreference;

/**
 * A named preference file that can also store several values in one edit.
 */
public class PreferenceStore extends BasePreference {

    public PreferenceStore(String name) {
        super(name);
    }

    /**
     * Writes every entry of the map in one edit. Values are stored by their type (Integer, Long,
     * Float, Boolean, or their string form).
     */
    public void putAll(Map values) {
        putAllAndRemove(values, null);
    }

    /**
     * Like putAll, and removes keyToRemove in the same edit.
     */
    public void putAllAndRemove(Map values, String keyToRemove) {
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        for (Object entryObject : values.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        if (keyToRemove != null) {
            editor.remove(keyToRemove);
        }
        editor.apply();
    }
}
