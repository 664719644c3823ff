/*
 * Shows and edits the replay gain mode and opens the preamp dialog. The mode is an int in
 * MusicPreferences: 0 none, 1 track, 2 album. updateReplayGainSummary maps it to the row summary,
 * and it hides the preamp row and divider when the mode is none. Picking a mode stores it, pushes
 * it to every player, then refreshes the summary.
 */
package settings.preference;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import util.ViewUtils;
import util.ClickUtil;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import audio.ReplayGainItem;
import app.common.DialogFactory;
import app.common.MusicPreferences;
import app.dialog.ReplayGainDialog;
import dialog.DialogManager;
import dialog.ChoiceDialogUtils;

import player.PlayerManager;

import preference.BasePreference;

public class ReplayGainPreference extends PreferenceBase implements View.OnClickListener {
    private final PreferenceItemView replayGainModeItem;
    private final View dividerView;
    private final View preampItem;

    public ReplayGainPreference(BaseActivity activity) {
        super(activity);
        this.replayGainModeItem = activity.findViewById(R.id.preference_replay_gain_mode);
        this.replayGainModeItem.setOnClickListener(this);
        this.preampItem = activity.findViewById(R.id.preference_replay_gain_preamp);
        this.preampItem.setOnClickListener(this);
        this.dividerView = activity.findViewById(R.id.preference_replay_gain_divider);
        this.updateReplayGainSummary();
    }

    private void updateReplayGainSummary() {
        BasePreference prefs = MusicPreferences.getInstance();
        int mode = prefs.getInt("replay_gain_mode", 0);
        int textId;
        // Any stored value other than 1 or 2 falls back to the none summary.
        if (mode == 1) {
            textId = R.string.replay_gain_track;
        } else if (mode == 2) {
            textId = R.string.replay_gain_album;
        } else {
            textId = R.string.replay_gain_none;
        }
        this.replayGainModeItem.setSummeryOn(activity.getString(textId));
        // the preamp setting is hidden while replay gain is off
        if (preampItem != null) {
            ViewUtils.setGone(preampItem, textId == R.string.replay_gain_none);
        }
        if (dividerView != null) {
            ViewUtils.setGone(dividerView, textId == R.string.replay_gain_none);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_replay_gain_mode) {
            if (ClickUtil.canClick()) {
                final List<String> list = new ArrayList<>(2);
                list.add(activity.getString(R.string.replay_gain_none));
                list.add(activity.getString(R.string.replay_gain_track));
                list.add(activity.getString(R.string.replay_gain_album));
                ChoiceDialogUtils.Config config = DialogFactory.createChoice(this.activity);
                config.title = this.activity.getString(R.string.replay_gain_mode);
                config.items = list;
                // The dialog order none, track, album equals the stored values, so the position is
                // stored as is. For example, tapping album stores 2.
                config.selectedIndex = MusicPreferences.getInstance().getInt("replay_gain_mode", 0);
                config.checkIcon = R.drawable.vector_single_check_selector;
                config.onItemClickListener = (parent, view, position, id) -> {
                    DialogManager.dismiss();
                    MusicPreferences.getInstance().putInt("replay_gain_mode", position);
                    // Each player managed by PlayerManager is cast to ReplayGainItem and given the
                    // new mode.
                    PlayerManager.getInstance().updatePlayers(item -> ((ReplayGainItem) item).setReplayGainMode(position), false);
                    // The summary is refreshed last, so preamp visibility follows the newly stored
                    // mode.
                    updateReplayGainSummary();
                };
                ChoiceDialogUtils.show(this.activity, config);
            }
        } else if (v.getId() == R.id.preference_replay_gain_preamp) {
            if (ClickUtil.canClick()) {
                ReplayGainDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        }
    }
}
