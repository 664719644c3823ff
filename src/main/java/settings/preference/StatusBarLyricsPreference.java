/*
 * Refreshes the desktop and status-bar lyrics rows each time the screen starts, and opens the
 * status-bar lyrics settings on click. On each resume it checks the overlay permission and turns
 * desktop lyrics on when the check reports it granted.
 */
package settings.preference;

import android.view.View;

import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceDeskLrcItemView;
import com.prisario.music.view.PreferenceItemView;

import desktop.DesktopLyricManager;
import lyric.LyricSettingsManager;
import permission.OverlayPermission;

import media.music.musicplayer.mp3player.R;

public class StatusBarLyricsPreference extends PreferenceBase implements View.OnClickListener {
    private final PreferenceDeskLrcItemView deskLrcItem;
    private final PreferenceItemView statusBarItem;

    public StatusBarLyricsPreference(BaseActivity activity) {
        super(activity);
        this.deskLrcItem = activity.findViewById(R.id.preference_show_desk_lrc);
        this.statusBarItem = activity.findViewById(R.id.preference_status_bar_lyrics);
        this.statusBarItem.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback's boolean carries the permission result; false leaves desktop lyrics as
        // they are.
        OverlayPermission.checkPermission(activity, 20, aBoolean -> {
            if (aBoolean) {
                DesktopLyricManager.getInstance().setShowing(true);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        this.deskLrcItem.refresh();
        // The enabled state is read again on every start, so a change made on the status-bar
        // lyrics screen shows on return.
        int stringId = LyricSettingsManager.getInstance().getSettings().isEnabled() ? R.string.sbar_lyric_opened : R.string.sbar_lyric_closed;
        this.statusBarItem.setSummeryOn(this.activity.getString(stringId));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_status_bar_lyrics) {
            ActivityStatusBarLyrics.start(this.activity);
        }
    }
}
