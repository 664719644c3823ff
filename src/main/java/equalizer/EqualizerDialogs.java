/*
 * Builds the equalizer screen's alert dialogs; each stores its choice through EqualizerManager,
 * which applies the effects and posts a change event. The band-count dialog also writes the
 * ten-band flag to MusicPreferences. The caller's runnable or reverb callback runs only after the
 * manager has been told.
 */
package equalizer;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.common.MusicPreferences;
import media.music.musicplayer.mp3player.R;

/**
 * The dialogs of the equalizer screen: band count, reverb, saving a preset, resetting.
 */
public final class EqualizerDialogs {

    /**
     * Told the reverb index the user picked.
     */
    public interface OnReverbSelected {
        void onReverbSelected(int index);
    }

    private EqualizerDialogs() {
    }

    /**
     * Lets the user choose five or ten bands; after a change the runnable refreshes the screen.
     */
    public static void confirmThenRun(Activity activity, Runnable onChanged) {
        String[] items = {activity.getString(R.string.player_eq_five_bands), activity.getString(R.string.player_eq_ten_bands)};
        // Row 1 of the list is ten bands, so the checked row follows the current setting.
        int checked = ProgressConverter.isTenBands() ? 1 : 0;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.player_eq_type)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    dialog.dismiss();
                    // Tapping the row already checked only closes the dialog. Otherwise the flag
                    // is written first, then the manager rebuilds its presets through
                    // onBandCountChanged, and only then is the screen refreshed.
                    if (which != checked) {
                        MusicPreferences.getInstance().putBoolean(ProgressConverter.KEY_TEN_BANDS, which == 1);
                        EqualizerManager.getInstance().onBandCountChanged();
                        onChanged.run();
                    }
                })
                .show();
    }

    public static void showReverbPicker(Activity activity, OnReverbSelected callback) {
        String[] items = activity.getResources().getStringArray(R.array.equalizer_free_verb);
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, EqualizerManager.getInstance().getReverbIndex(), (dialog, which) -> {
                    dialog.dismiss();
                    // Picking the row already checked still stores it and posts a change event;
                    // closing the dialog without a pick calls nothing.
                    EqualizerManager.getInstance().setReverbIndex(which);
                    callback.onReverbSelected(which);
                })
                .show();
    }

    /**
     * Asks a name and keeps the current bands as a preset under it.
     */
    public static void openSavePreset(Activity activity) {
        final EditText editText = new EditText(activity);
        editText.setSingleLine(true);
        editText.setHint(R.string.player_eq_preset_name);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.player_eq_save_preset)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Blank names are dropped. The state turns line breaks and '|' in the name
                    // into spaces, and a name used before is saved again as a further preset.
                    String name = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        EqualizerManager.getInstance().savePreset(name);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void resetEqualizer(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.player_eq_reset_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> EqualizerManager.getInstance().reset())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
