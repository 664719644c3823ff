/*
 * Drives the main settings rows: library order, scanning, sleep timer, shuffle, dark mode, accent
 * colour, theme, FAQ and feedback. Most rows only open an activity or a dialog from onClick. The
 * stateful rows are kept current by callbacks instead. SleepTimer pushes mode changes into the
 * sleep summary, and applyTheme syncs the dark-mode and auto-skin rows with the applied theme.
 * onEvent forwards an applied shuffle setting to open main screens. The sleep-timer listener added
 * in the constructor is removed in onDestroy.
 */
package settings.preference;

import android.util.Log;
import android.view.View;

import com.prisario.music.activity.ActivityFaq;
import com.prisario.music.activity.ActivityFeedback;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.AndroidUtil;

import app.base.Page;
import app.common.MusicPreferences;
import app.dialog.AccentColorDialog;
import app.dialog.ShuffleSettingDialog;
import app.dialog.TabManagerDialog;
import library.LibraryOrderHelper;
import player.MusicUtil;
import player.PlayerManager;
import player.SleepTimer;
import skin.Theme;
import theme.ThemeManager;
import util.ClickUtil;

import java.util.List;

import media.music.musicplayer.mp3player.R;

public class MainPreference extends PreferenceBase implements View.OnClickListener, SleepTimer.Listener, PreferenceItemView.OnPreferenceChangedListener {
    private PreferenceItemView shuffleItem;
    private PreferenceItemView sleepItem;
    private PreferenceItemView darkModeItem;
    private PreferenceItemView autoSkinItem;

    public MainPreference(BaseActivity activity) {
        super(activity);
        PreferenceItemView preferenceLibraryOrder = activity.findViewById(R.id.preference_library_order);
        // The summary names the current custom order through the library_order_custom_tip format
        // string.
        preferenceLibraryOrder.setSummeryOn(getLibraryOrderSummary());
        preferenceLibraryOrder.setOnClickListener(this);
        activity.findViewById(R.id.preference_scan).setOnClickListener(this);
        sleepItem = activity.findViewById(R.id.preference_sleep);
        sleepItem.setOnClickListener(this);
        SleepTimer.getInstance().addListener(this);
        // Called once with the timer's current mode and time so the summary is correct before the
        // first change notification.
        onTimerChanged(SleepTimer.getInstance().getMode(), SleepTimer.getInstance().getTime());
        darkModeItem = activity.findViewById(R.id.preference_dark_mode);
        darkModeItem.setOnClickListener(this);
        shuffleItem = activity.findViewById(R.id.preference_shuffle_button);
        shuffleItem.setOnClickListener(this);
        // The shuffle row is set unselected and is never selected elsewhere in this class, since
        // tapping it opens a dialog.
        shuffleItem.setSelected(false);
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
        activity.findViewById(R.id.preference_theme).setOnClickListener(this);
        activity.findViewById(R.id.preference_faq).setOnClickListener(this);
        autoSkinItem = activity.findViewById(R.id.preference_auto_skin);
        autoSkinItem.setOnPreferenceChangedListener(this);
        activity.findViewById(R.id.preference_feedback).setOnClickListener(this);
    }

    private String getLibraryOrderSummary() {
        String tips = LibraryOrderHelper.getCustomOrderName();
        return activity.getString(R.string.library_order_custom_tip, tips);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean selected) {
        if (view.getId() == R.id.preference_auto_skin) {
            Log.d("TAG", "onPreferenceChanged: ");

            ((ThemeManager) ThemeManager.getInstance().getThemeManager()).setMusicThemeEnabled(selected);
        }
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof ShuffleSettingDialog.ApplyCallback) {
            // Every registered page that is a MainActivity is told the shuffle settings were
            // applied; other pages are skipped.
            for (Page page : (List<Page>) PlayerManager.getInstance().getPages()) {
                if (page instanceof MainActivity) {
                    ((MainActivity) page).onShuffleSettingApplied();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        SleepTimer.getInstance().removeListener(this);
    }

    @Override
    public void onTimerChanged(int mode, long time) {
        // A mode other than the three handled leaves the summary unchanged.
        switch (mode) {
            case SleepTimer.MODE_OFF:
                sleepItem.setSummeryOn(activity.getString(R.string.close));
                break;
            case SleepTimer.MODE_COUNTING:
                sleepItem.setSummeryOn(MusicUtil.formatTime(time));
                break;
            case SleepTimer.MODE_WAITING:
                // While waiting, the summary shows what happens when the timer ends: after-timer
                // operation 0 means stop, and any other value means exit.
                if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
                    sleepItem.setSummeryOn(activity.getString(R.string.sleep_end_stop));
                } else {
                    sleepItem.setSummeryOn(activity.getString(R.string.sleep_end_exit));
                }
                break;
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The dark-mode row mirrors the applied theme's night mode, so it stays correct when the
        // theme is changed from elsewhere.
        darkModeItem.setSelected(theme.isNightMode());
        // The auto-skin row reloads its value on the same theme change.
        autoSkinItem.refreshValue(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_scan) {
            ScanMusicActivity.start(activity, true);
        } else if (v.getId() == R.id.preference_sleep) {
            AndroidUtil.start(activity, ActivitySleep.class);
        } else if (v.getId() == R.id.preference_shuffle_button) {
            if (ClickUtil.canClick()) {
                // Rows that open a dialog are gated by ClickUtil.canClick, while rows that start
                // an activity are not.
                ShuffleSettingDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (v.getId() == R.id.preference_library_order) {
            if (ClickUtil.canClick()) {
                TabManagerDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (v.getId() == R.id.preference_dark_mode) {
            ThemeManager manager = (ThemeManager) ThemeManager.getInstance().getThemeManager();
            Theme theme = manager.getTheme();
            // The new value is the opposite of the current theme's dark mode, not of the row's
            // selected state.
            manager.setDarkTheme(!theme.isNightMode());
        } else if (v.getId() == R.id.preference_accent_color) {
            if (ClickUtil.canClick()) {
                new AccentColorDialog().show(activity.getSupportFragmentManager(), null);
            }
        } else if (v.getId() == R.id.preference_theme) {
            AndroidUtil.start(activity, ActivityTheme.class);
        } else if (v.getId() == R.id.preference_feedback) {
            ActivityFeedback.start(activity);
        } else if (v.getId() == R.id.preference_faq) {
            ActivityFaq.start(activity);
        }
    }
}
