/*
 * Connects the folder settings rows to the player's event bus. Toggling hidden folders or
 * directory display posts an event through PlayerManager. A received MusicCountEvent updates the
 * summary of the recently-removed row.
 */
package settings.preference;

import com.prisario.music.activity.ActivityDeletedMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

import event.MusicSetDeleteEvent;

import event.HiddenFolderEvent;
import event.MusicCountEvent;

import app.common.MusicSetUtil;

public class FolderPreference extends PreferenceBase implements PreferenceItemView.OnPreferenceChangedListener {
    /** Recently removed: shows the count of removed songs and opens their list. */
    private final PreferenceItemView recentlyRemovedItem;

    public FolderPreference(BaseActivity activity) {
        super(activity);
        recentlyRemovedItem = activity.findViewById(R.id.preference_recently_removed);
        recentlyRemovedItem.setOnClickListener(v -> ActivityDeletedMusic.start(activity));
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_hidden_folders)).setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_directory)).setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean selected) {
        if (view.getId() == R.id.preference_show_hidden_folders) {
            // The new selected state is carried inside the event itself.
            PlayerManager.getInstance().postEvent(new HiddenFolderEvent(selected));
        } else if (view.getId() == R.id.preference_show_directory) {
            // The directory toggle posts a MusicSetDeleteEvent carrying the selected state, not an
            // event of its own type.
            PlayerManager.getInstance().postEvent(new MusicSetDeleteEvent(selected));
        }
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof MusicCountEvent) {
            // The count from the event is formatted by MusicSetUtil into the summary; any other
            // event type is ignored here.
            recentlyRemovedItem.setSummeryOn(MusicSetUtil.formatSongCount(((MusicCountEvent) event).getCount()));
        }
    }
}
