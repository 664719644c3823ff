/*
 * Drives the side-drawer menu inside MainActivity: it shows the current track, play mode and
 * equalizer preset, highlights whether the library or the playlist section is active, and opens
 * other screens or changes playback when a row is tapped. initView wires each row to onClick,
 * reads the stored menu index and hidden-folder flag, seeds the mode and equalizer labels, then
 * registers for EventBus and drawer callbacks; onDestroyView undoes both registrations. The active
 * section is kept in MusicPreferences as index 0 for the library and 1 for playlists, which
 * onClick and updateSidebarSelection both read and write.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ui.base.BaseFragment;
import app.common.ActionUtil;
import app.common.MusicPreferences;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.lb.library.AndroidUtil;

import image.ImageLoader;

import skin.Theme;

import org.greenrobot.eventbus.Subscribe;

import util.ColorUtil;
import util.MainHandler;
import util.ViewUtils;

import action.QuitAction;

import media.music.musicplayer.mp3player.R;

import org.greenrobot.eventbus.EventBus;

import player.PlayerManager;

import equalizer.EqualizerManager;
import equalizer.EqualizerState;

import mode.PlayMode;

import theme.SkinChangedEvent;

import event.MusicPlayEvent;

import event.HiddenFolderEvent;

/**
 * The host activity must be a MainActivity, since initView and onClick cast to it for the drawer
 * and for closeDrawer.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener,
        DrawerLayout.DrawerListener {

    /**
     * Belongs to the activity rather than this fragment, so the listener added in initView has to
     * be removed in onDestroyView.
     */
    private DrawerLayout drawerLayout;
    /**
     * findViewById returns null when the id is absent, which onDrawerOpened checks before
     * animating.
     */
    private AppWallSidebarAnimLayout giftAnimLayout;


    private ImageView albumImage;
    private TextView titleText;
    private TextView artistText;

    /**
     * Holds the active equalizer preset name, or is emptied while the equalizer is disabled.
     */
    private TextView equalizerTipsText;

    private TextView modeText;
    private ImageView modeIcon;

    /**
     * Preview swatch whose background follows each SkinChangedEvent.
     */
    private View skinView;

    /**
     * playMusic is dereferenced without a check, so callers must pass a non-null Music;
     * th_album_large is passed to the loader as the default cover.
     */
    @Override
    public void onMusicChanged(Music playMusic) {
        super.onMusicChanged(playMusic);
        titleText.setText(playMusic.getTitle());
        artistText.setText(playMusic.getArtist());
        ImageLoader.loadMusicCover(albumImage, playMusic, R.drawable.th_album_large);
    }

    /**
     * Two theme params are handled here and return true so the base class skips them; any other
     * param falls through to super. For themeSelectList the same state list built from tint and
     * color becomes an ImageView's tint or a TextView's text color, and other view types are left
     * unchanged but still reported as handled.
     */
    @Override
    public boolean applyThemeToView(Theme theme, Object param, View target) {
        if ("blurBackground".equals(param)) {
            // Casts to DefaultColorTheme, so any other Theme type reaching this param throws
            // ClassCastException.
            ViewUtils.setBackground(target, ((DefaultColorTheme) theme).getBackgroundDrawable());
            return true;
        } else if ("themeSelectList".equals(param)) {
            if (target instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) target, ColorUtil.createColorStateList(theme.getTint(), theme.getColor()));
            } else if (target instanceof TextView) {
                ((TextView) target).setTextColor(ColorUtil.createColorStateList(theme.getTint(), theme.getColor()));
            }
            return true;
        }
        return super.applyThemeToView(theme, param, target);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Each menu row routes to onClick, which dispatches on the view id.
        view.findViewById(R.id.slidingmenu_library).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_playlist).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_shuffle).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_theme).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_drive_mode).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);

        modeIcon = (ImageView) view.findViewById(R.id.mode_icon);
        modeText = (TextView) view.findViewById(R.id.mode_text);
        skinView = view.findViewById(R.id.main_menu_skin);
        albumImage = (ImageView) view.findViewById(R.id.slidingmenu_album);
        titleText = (TextView) view.findViewById(R.id.music_item_title);
        artistText = (TextView) view.findViewById(R.id.music_item_artist);
        equalizerTipsText = (TextView) view.findViewById(R.id.sliding_menu_equalizer_tips);
        giftAnimLayout = (AppWallSidebarAnimLayout) view.findViewById(R.id.slidingmenu_gift_anim);
        drawerLayout = ((MainActivity) activity).getDrawerLayout();
        drawerLayout.addDrawerListener(this);
        // Highlights the saved section: 0 selects the library row, 1 the playlist row, and any
        // other value selects neither.
        updateSidebarSelection(MusicPreferences.getInstance().getMenuIndex());
        boolean hiddenFolder = MusicPreferences.getInstance().getBoolean("show_hidden_folders", true);
        // Reuses the event handler to apply the stored flag at startup; the preference defaults to
        // true, so the hidden-folders row is visible unless it was turned off.
        onEvent(new HiddenFolderEvent(hiddenFolder));

        onPlayModeChanged();
        // Seeds the equalizer tips through the same handler; the text is written only if this
        // event reports a preset or effect change.
        onEqualizerChanged(new EqualizerState.EqualizerChangedEvent(true, false, false, false));
        // Registered last, once every field the subscriber methods touch has been assigned.
        EventBus.getDefault().register(this);
    }

    /**
     * Selects at most one of the two section rows; for example menuIndex 1 deselects the library
     * row and selects the playlist row.
     */
    private void updateSidebarSelection(int menuIndex) {
        ViewUtils.setSelected(rootView.findViewById(R.id.slidingmenu_library), menuIndex == 0);
        ViewUtils.setSelected(rootView.findViewById(R.id.slidingmenu_playlist), menuIndex == 1);
    }

    @Override
    public void onClick(View v) {
        // Library and playlist rows close the drawer and swap the main fragment 200 ms later; the
        // index check means tapping the section already shown only closes the drawer. The other
        // rows act at once and leave the drawer open.
        if (v.getId() == R.id.slidingmenu_library) {
            ((MainActivity) activity).closeDrawer();
            MainHandler.getInstance().postDelayed(() -> {
                if (MusicPreferences.getInstance().getMenuIndex() != 0) {
                    // The index is stored before the fragment is replaced, so later getMenuIndex
                    // reads already see the new section.
                    MusicPreferences.getInstance().setMenuIndex(0);
                    updateSidebarSelection(0);
                    ((BaseActivity) activity).replaceFragment(LibraryTabFragment.newInstance(), false, true);
                    ActionUtil.onMainFragmentChanged(activity, true);
                }
            }, 200);
        } else if (v.getId() == R.id.slidingmenu_playlist) {
            ((MainActivity) activity).closeDrawer();
            MainHandler.getInstance().postDelayed(() -> {
                if (MusicPreferences.getInstance().getMenuIndex() != 1) {
                    MusicPreferences.getInstance().setMenuIndex(1);
                    updateSidebarSelection(1);
                    ((BaseActivity) activity).replaceFragment(PlaylistFragment.newInstance(), false, true);
                    ActionUtil.onMainFragmentChanged(activity, true);
                }
            }, 200);
        } else if (v.getId() == R.id.slidingmenu_setting) {
            AndroidUtil.start(activity, ActivitySetting.class);
        } else if (v.getId() == R.id.slidingmenu_widget) {
            AndroidUtil.start(activity, ActivityWidget.class);
        } else if (v.getId() == R.id.slidingmenu_equalizer) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
        } else if (v.getId() == R.id.slidingmenu_shuffle) {
            // Only changes the player's mode; the icon and text here are refreshed in
            // onPlayModeChanged.
            PlayerManager.getInstance().setPlayMode(PlayMode.nextMode());
        } else if (v.getId() == R.id.slidingmenu_drive_mode) {
            ActivityDriveMode.start(activity);
        } else if (v.getId() == R.id.slidingmenu_theme) {
            AndroidUtil.start(activity, ActivityTheme.class);
        } else if (v.getId() == R.id.slidingmenu_hidden_folders) {
            ActionUtil.runChecked(activity, true, () -> ActivityHiddenFolders.start(activity));
        } else if (v.getId() == R.id.slidingmenu_quit) {
            ActionUtil.requestQuit(activity, () -> new QuitAction().execute());
        }
    }


    /**
     * Both registrations are dropped before super tears down the view, so no event or drawer
     * callback reaches fields of a destroyed view.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        drawerLayout.removeDrawerListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * Restarts the gift animation on every drawer open.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (giftAnimLayout != null) {
            giftAnimLayout.startAnimation();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Also called directly from initView; change kinds other than preset or effect leave the tips
     * text as it is.
     */
    @Subscribe
    public void onEqualizerChanged(EqualizerState.EqualizerChangedEvent event) {
        EqualizerState equalizerState = EqualizerManager.getInstance().getState();
        if (event.isPresetChanged() || event.isEffectChanged()) {
            if (EqualizerManager.getInstance().isEnabled()) {
                // Assumes the state holds a preset whenever the equalizer is enabled.
                equalizerTipsText.setText(equalizerState.getPreset().getDisplayName(activity));
            } else {
                equalizerTipsText.setText("");
            }
        }

    }

    /**
     * super runs first so base handling is kept; this override then reacts to three event types
     * and ignores all others.
     */
    @Override
    public void onEvent(Object paramObject) {
        super.onEvent(paramObject);
        if (paramObject instanceof HiddenFolderEvent) {
            // When rootView is null the row's visibility is left unchanged.
            if (rootView != null) {
                ViewUtils.setGone(rootView.findViewById(R.id.slidingmenu_hidden_folders), !((HiddenFolderEvent) paramObject).isShowHiddenFolders());
            }
        } else if (paramObject instanceof SkinChangedEvent) {
            ViewUtils.setBackground(skinView, ((SkinChangedEvent) paramObject).getTheme().getPreviewDrawable());
        } else if (paramObject instanceof MusicPlayEvent) {
            // A play event refreshes the tips regardless of what changed, using the same enabled
            // or disabled rule as onEqualizerChanged.
            if (EqualizerManager.getInstance().isEnabled()) {
                EqualizerState equalizerState = EqualizerManager.getInstance().getState();
                equalizerTipsText.setText(equalizerState.getPreset().getDisplayName(activity));
            } else {
                equalizerTipsText.setText("");
            }
        }
    }

    /**
     * Reads the mode from PlayerManager instead of taking an argument, so calling it at any time
     * resyncs icon and text, as initView does.
     */
    @Override
    public void onPlayModeChanged() {
        super.onPlayModeChanged();
        modeIcon.setImageResource(PlayMode.getIconRes(PlayerManager.getInstance().getPlayMode()));
        modeText.setText(PlayMode.getModeName(null, PlayerManager.getInstance().getPlayMode()));
    }
}
