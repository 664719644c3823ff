package ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import app.base.music.popup.SortPopup;
import app.dialog.PlaylistSortDialog2;
import skin.Theme;

import media.music.musicplayer.mp3player.R;

/**
 * Helpers of the list, select and edit screens: status bar colours, the grid span and the
 * select icon tint, and the sort menus of the song picker.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The status bar colour of an edit screen: the theme's background on a plain colour theme,
     * a light scrim over a picture background.
     */
    public static int getStatusBarColor(Activity activity, Theme theme) {
        return theme.isSolidBackground() ? theme.getBackgroundColor() : 0x33000000;
    }

    /**
     * The status bar tint while the player panel slides up: transparent when it is down,
     * darkening to 40 % black when it is fully up.
     */
    public static int getBarColor(float slideOffset) {
        float offset = Math.max(0f, Math.min(1f, slideOffset));
        return Color.argb((int) (offset * 0x66), 0, 0, 0);
    }

    /**
     * Height in pixels of one row of the select and edit lists. The adapters return it from
     * getSpanSize, which FastScroller takes as the item height of its scroll offsets.
     */
    public static int getSpanCount(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.item_recycler_height);
    }

    /**
     * The select box icon colour: dark on a light theme, light on a dark one.
     */
    public static int getIconColor(boolean light) {
        return light ? 0x8A000000 : 0xB3FFFFFF;
    }

    /**
     * The song sort menu of the song picker, under anchor.
     */
    public static void showMusicSortMenu(Activity activity, MusicSet musicSet, View anchor) {
        new SortPopup((BaseActivity) activity, musicSet, true).show(anchor);
    }

    /**
     * The folder sort menu of the song picker, which keeps its own sort preferences.
     */
    public static void showFolderSortMenu(Activity activity, View anchor) {
        PlaylistSortDialog2.newInstance(true).show(((FragmentActivity) activity).getSupportFragmentManager(), null);
    }
}
