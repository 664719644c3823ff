/*
 * Shows the presets of EqualizerState as a single-choice list in a popup under an anchor view,
 * with the preset in use checked. A tapped row goes to EqualizerManager as the new preset. Names
 * are added in list order, so a row's position is the preset's index in the state.
 */
package equalizer;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prisario.music.entity.Effect;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

/**
 * Drop-down list of the equalizer presets under the preset name; a tap selects the preset.
 */
public class EqualizerPopup implements AdapterView.OnItemClickListener {
    /**
     * Icons of the built-in presets (index 1..10 of the state).
     */
    public static final int[] presetIcons = {
            R.drawable.player_eq_preset, R.drawable.player_eq_preset, R.drawable.player_eq_preset,
            R.drawable.player_eq_preset, R.drawable.player_eq_preset, R.drawable.player_eq_preset,
            R.drawable.player_eq_preset, R.drawable.player_eq_preset, R.drawable.player_eq_preset,
            R.drawable.player_eq_preset
    };

    private final Activity activity;
    /**
     * Null until show is called; each show makes a new window and keeps only the latest one.
     */
    private PopupWindow popupWindow;

    public EqualizerPopup(Activity activity) {
        this.activity = activity;
    }

    public void show(View anchor) {
        EqualizerState state = EqualizerManager.getInstance().getState();
        List<String> names = new ArrayList<>();
        List<Effect> presets = state.getPresets();
        for (Effect preset : presets) {
            names.add(preset.getDisplayName(activity));
        }
        ListView listView = new ListView(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, names);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(state.getPresetIndex(), true);
        listView.setOnItemClickListener(this);
        listView.setBackgroundColor(0xF0303030);
        // At least half the screen width, and wider when the anchor is wider.
        int width = Math.max(anchor.getWidth(), activity.getResources().getDisplayMetrics().widthPixels / 2);
        // The popup is focusable and touchable outside, so a tap outside the list closes it.
        popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.START);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used directly as the preset index; the manager applies the preset
        // and posts the change before the popup closes.
        EqualizerManager.getInstance().selectPreset(position);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
