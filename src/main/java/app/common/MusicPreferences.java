/*
 * Keeps the music player's user settings in the "music_preference" store through BasePreference.
 * Each setting has a key helper and typed accessors that apply a fixed default when the key is
 * absent. The single instance comes from getInstance, which deletes the keys in obsoleteKeys and
 * records install_version the first time it is built. Some defaults, such as the playlist add
 * position and queue for searching, depend on that recorded number. Sort settings are stored per
 * set id, with shared keys for selection screens and older global keys used as fallbacks.
 */
package app.common;

import android.content.SharedPreferences;
import android.util.Log;

import preference.BasePreference;
import util.DebugConfig;
import util.DeviceUtil;

public class MusicPreferences extends BasePreference {

    /**
     * Keys deleted whenever the singleton is built, so no value stored under them survives into a
     * new process.
     */
    private static final String[] obsoleteKeys = new String[] {
            "preference_clear_preference",
            "preference_music_set",
            "preference_music_id",
            "preference_last_version",
            "preference_sleep_time",
            "preference_sleep_end_time",
            "pref_show_lyric",
            "preference_open_count",
            "preference_recode_dialog_shown",
            "preference_last_tab"
    };

    /**
     * Runs once per process through getInstance, and the cleanup happens before
     * ensureInstallVersion writes anything.
     */
    private MusicPreferences() {
        super("music_preference");
        removeObsoletePreferences();
    }

    /**
     * Gathers every removal in one editor and calls apply only if at least one listed key was
     * present, so an already clean store is not rewritten. A null SharedPreferences skips the
     * step.
     */
    private void removeObsoletePreferences() {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            boolean remove = false;
            for (String key : obsoleteKeys) {
                if (contains(key)) {
                    editor.remove(key);
                    remove = true;
                }
            }
            if (remove) {
                editor.apply();
            }
        }
    }

    /**
     * volatile so that threads skipping the synchronized block see the fully built instance,
     * install version included.
     */
    private static volatile MusicPreferences sInstance;

    /**
     * Double-checked locking: the instance is built and its install version stored before it is
     * assigned to sInstance, so no caller ever gets an instance without install_version.
     */
    public static MusicPreferences getInstance() {
        if (sInstance == null) {
            synchronized (MusicPreferences.class) {
                if (sInstance == null) {
                    MusicPreferences instance = new MusicPreferences();
                    instance.ensureInstallVersion();
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    /**
     * Writes 632 only when the key is absent, so the number recorded on the first run stays on
     * later runs. getInstallVersion falls back to 100 only if this key is missing.
     */
    private void ensureInstallVersion() {
        if (!contains("install_version")) {
            putInt("install_version", 632);
        }
    }

    public void setFirstStart(boolean isFirstStart) {
        putBoolean(firstStartKey(), isFirstStart);
    }

    private String firstStartKey() {
        return "preference_first_start";
    }

    /**
     * True until setFirstStart(false) has been stored.
     */
    public boolean isFirstStart() {
        return getBoolean(firstStartKey(), true);
    }

    public void setGuide(boolean isGuide) {
        putBoolean(guideKey(), isGuide);
    }

    private String guideKey() {
        return "preference_gide";
    }

    /**
     * True until setGuide(false) has been stored.
     */
    public boolean isGuide() {
        return getBoolean(guideKey(), true);
    }

    // 保存一个key

    public void setSortStyle(int setId, String style) {
        setSortStyle(setId, style, false);
    }

    /**
     * With forSelect true, every set id writes the same selection key, so all sets share one
     * selection sort style.
     */
    public void setSortStyle(int setId, String style, boolean forSelect) {
        putString(sortStyleKey(setId, forSelect), style);
    }

    public String getSortStyle(int setId) {
        return getSortStyle(setId, false);
    }

    /**
     * The default is built in layers. A base per id comes first ("track" for -5, "date" for -3,
     * "title" otherwise). For -3 the old recent-add key replaces it when present; otherwise the
     * old global pref_sort_style replaces it. The per-set or selection key wins over all of these.
     * Example: id -5 with only pref_sort_style stored as "album" returns "album", not "track".
     */
    public String getSortStyle(int setId, boolean forSelect) {
        String defValue = (setId == -5) ? "track" : (setId == -3) ? "date" : "title";
        if (setId == -3 && contains("pref_sort_recent_add_style")) {
            defValue = getString("pref_sort_recent_add_style", defValue);
        } else if (contains("pref_sort_style")) {
            defValue = getString("pref_sort_style", "title");
        }
        return getString(sortStyleKey(setId, forSelect), defValue);
    }

    /**
     * Removes the set's own keys and also the shared selection keys, so resetting one set resets
     * the selection sort order for every set.
     */
    public void resetSortOrder(int setId) {
        remove(
                sortStyleKey(setId, true),
                sortStyleKey(setId, false),
                sortReverseKey(setId, true),
                sortReverseKey(setId, false)
        );
    }

    /**
     * Per-set keys append the id, so set -3 gives "pref_sort_style-3"; the selection key ignores
     * the id.
     */
    private String sortStyleKey(int setId, boolean forSelect) {
        if (forSelect) {
            return "pref_music_select_sort_style";
        } else {
            return "pref_sort_style" + setId;
        }
    }

    public void setFolderSortStyle(String style, boolean forSelect) {
        putString(forSelect ? selectFolderSortStyleKey() : folderSortStyleKey(), style);
    }

    private String selectFolderSortStyleKey() {
        return "pref_select_folder_sort_style";
    }

    private String folderSortStyleKey() {
        return "pref_folder_sort_style";
    }

    public String getFolderSortStyle(boolean forSelect) {
        if (forSelect) {
            return getString(selectFolderSortStyleKey(), "name");
        }
        return getString(folderSortStyleKey(), "name");
    }

    public void setArtistSortStyle(String style) {
        putString(artistSortStyleKey(), style);
    }


    private String artistSortStyleKey() {
        return "pref_artist_sort_style";
    }

    public String getArtistSortStyle() {
        return getString(artistSortStyleKey(), "artist");
    }

    public void setAlbumSortStyle(String style) {
        putString(albumSortStyleKey(), style);
    }

    private String albumSortStyleKey() {
        return "pref_album_sort_style";
    }

    public String getAlbumSortStyle() {
        return getString(albumSortStyleKey(), "album");
    }

    // 保存一个key

    public void setSortReverse(int setId, boolean reverse, boolean forSelect) {
        putBoolean(sortReverseKey(setId, forSelect), reverse);
    }

    private String sortReverseKey(int setId, boolean forSelect) {
        if (forSelect) {
            return "pref_select_sort_reverse";
        } else {
            return "pref_sort_reverse" + setId;
        }
    }

    // 自定义key不存在时，以旧key的值作为默认值

    public boolean isSortReverse(int setId, boolean forSelect) {
        // For set -3, the old recent-add flag is used only when it exists. Other ids, and -3
        // without that flag, fall back to the old global flag, and to false when neither exists.
        // The per-set or selection key then overrides this default.
        boolean defValue = false;
        if (setId == -3 && contains("pref_sort_recent_add_reverse")) {
            defValue = getBoolean("pref_sort_recent_add_reverse", true);
        } else if (contains("pref_sort_reverse")) {
            defValue = getBoolean("pref_sort_reverse", false);
        }

        return getBoolean(sortReverseKey(setId, forSelect), defValue);
    }

    public void setFolderSortReverse(boolean reverse, boolean forSelect) {
        putBoolean(folderSortReverseKey(forSelect), reverse);
    }

    public boolean isFolderSortReverse(boolean forSelect) {
        return getBoolean(folderSortReverseKey(forSelect), false);
    }

    private String folderSortReverseKey(boolean forSelect) {
        return forSelect ? "pref_select_folder_sort_reverse" : "pref_folder_sort_reverse";
    }

    public void setArtistSortReverse(boolean reverse) {
        putBoolean(artistSortReverseKey(), reverse);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(artistSortReverseKey(), false);
    }

    private String artistSortReverseKey() {
        return "pref_artist_sort_reverse";
    }

    public void setAlbumSortReverse(boolean reverse) {
        putBoolean(albumSortReverseKey(), reverse);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(albumSortReverseKey(), false);
    }

    private String albumSortReverseKey() {
        return "pref_album_sort_reverse";
    }

    /**
     * Returns 1 only for set -5; every other id gets 0.
     */
    public int getTrackSetFlag(int setId) {
        return setId == -5 ? 1 : 0x0;
    }

    private String viewAsKey(int setId) {
        return "preference_view_as" + setId;
    }

    public void setViewAs(int setId, int viewMode) {
        putInt(viewAsKey(setId), viewMode);
    }

    private String musicProgressKey() {
        return "preference_music_progress";
    }

    /**
     * Stores the id and the position as one "id&progress" string: musicId 42 at 15000 gives
     * "42&15000". The log line runs only when DebugConfig.DEBUG is set.
     */
    public void setMusicProgress(int musicId, int progress) {
        if (DebugConfig.DEBUG) {
            Log.v("kaien", "setMusicProgressPreferenceValue progress:" + progress + " musicId:" + musicId);
        }
        putString(musicProgressKey(), musicId + "&" + progress);
    }

    public int[] getMusicProgress() {
        // 0:musicid, 1:progress
        String s = getString(musicProgressKey(), null);
        // {-1, 0} is kept when nothing is stored or when the string does not split into exactly
        // two parts; "42&15000" gives {42, 15000}. A part that is not an integer makes parseInt
        // throw NumberFormatException.
        int[] progress = new int[]{-1, 0};
        if (s != null) {
            String[] values = s.split("&");
            if (values.length == 2) { // musicid,progress
                progress[0] = Integer.parseInt(values[0]);
                progress[1] = Integer.parseInt(values[1]);
            }
        }
        return progress;
    }

    private String playModeKey() {
        return "preference_play_mode";
    }

    public void setPlayMode(int playMode) {
        putInt(playModeKey(), playMode);
    }

    public int getPlayMode() {
        return getInt(playModeKey(), 1);
    }

    private String slidingSwitchKey() {
        return "preference_sliding_switch";
    }

    public void setSlidingSwitch(boolean isSlidingSwitch) {
        putBoolean(slidingSwitchKey(), isSlidingSwitch);
    }

    public boolean isSlidingSwitch() {
        return getBoolean(slidingSwitchKey(), true);
    }

    public boolean isTrackClickOperation() {
        return getBoolean(trackClickOperationKeyName(), false);
    }

    /**
     * Public, unlike the other key helpers, and this setting has no setter in this class.
     */
    public String trackClickOperationKeyName() {
        return "preference_track_click_operation";
    }

    private String playSpeedKey() {
        return "preference_play_speed";
    }

    public void setPlaySpeed(float playSpeed) {
        putFloat(playSpeedKey(), playSpeed);
    }

    /**
     * Defaults to 1.0 when unset, as getPlayPitch does.
     */
    public float getPlaySpeed() {
        return getFloat(playSpeedKey(), 1.0f);
    }

    private String playPitchKey() {
        return "preference_play_pitch";
    }

    public void setPlayPitch(float playPitch) {
        putFloat(playPitchKey(), playPitch);
    }

    public float getPlayPitch() {
        return getFloat(playPitchKey(), 1.0F);
    }

    private String volumeFadeKey() {
        return "preference_volume_fade";
    }

    public void setVolumeFade(boolean isVolumeFade) {
        putBoolean(volumeFadeKey(), isVolumeFade);
    }

    public boolean isVolumeFade() {
        return getBoolean(volumeFadeKey(), false);
    }

    public int getNoneValue() {
        return 0;
    }

    public boolean isReplaySong() {
        return getBoolean("preference_replay_song", false);
    }

    private String timerAfterPlayKey() {
        return "preference_timer_after_play";
    }

    public void setTimerAfterPlay(boolean isTimerAfterPlay) {
        putBoolean(timerAfterPlayKey(), isTimerAfterPlay);
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(timerAfterPlayKey(), false);
    }

    private String afterTimerOperationKey() {
        return "preference_after_timer_operation";
    }

    public void setAfterTimerOperation(int afterTimerOperation) {
        putInt(afterTimerOperationKey(), afterTimerOperation);
    }

    public int getAfterTimerOperation() {
        return getInt(afterTimerOperationKey(), 1);
    }

    private String headsetControlAllowKey() {
        return "preference_headset_control_allow";
    }

    /**
     * The headset and Bluetooth flags have only getters in this class. Allow headset control,
     * Bluetooth auto stop and stop on headset out default to true; the other two default to false.
     */
    public boolean isHeadsetControlAllow() {
        return getBoolean(headsetControlAllowKey(), true);
    }

    private String headsetInPlayKey() {
        return "preference_headset_in_play";
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(headsetInPlayKey(), false);
    }

    private String bluetoothAutoStartKey() {
        return "preference_bluetooth_auto_start";
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(bluetoothAutoStartKey(), false);
    }

    private String bluetoothAutoStopKey() {
        return "preference_bluetooth_auto_stop";
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(bluetoothAutoStopKey(), true);
    }

    private String headsetOutStopKey() {
        return "preference_headset_out_stop";
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(headsetOutStopKey(), true);
    }

    private String shakeLevelKey() {
        return "preference_shake_level";
    }

    public void setShakeLevel(float shakeLevel) {
        putFloat(shakeLevelKey(), shakeLevel);
    }

    public float getShakeLevel() {
        // Defaults to 0.5 when no level has been stored.
        return getFloat(shakeLevelKey(), 0.5f);
    }

    private String shakeChangeMusicKey() {
        return "preference_shake_change_music";
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(shakeChangeMusicKey(), false);
    }

    private String lockScreenKey() {
        return "preference_lock_screen";
    }

    public void setLockScreen(boolean isLockScreen) {
        putBoolean(lockScreenKey(), isLockScreen);
    }

    public boolean isLockScreen() {
        // When unset, the default is true unless DeviceUtil reports the lock screen as
        // unsupported. That check runs on every read, while a stored value is returned as is.
        return getBoolean(lockScreenKey(), !DeviceUtil.isLockScreenUnsupported());
    }

    private String lockTimeFormatKey() {
        return "preference_lock_time_format";
    }

    public void setLockTimeFormat(int format) {
        putInt(lockTimeFormatKey(), format);
    }

    public int getLockTimeFormat() {
        return getInt(lockTimeFormatKey(), 2);
    }

    private String themeDialogKey() {
        return "theme_dialog";
    }

    public void setThemeDialog(boolean show) {
        putBoolean(themeDialogKey(), show);
    }

    public boolean isThemeDialog() {
        return getBoolean(themeDialogKey(), true);
    }

    private String lyricColorKey() {
        return "preference_lyric_color";
    }

    public void setLyricColor(int lyricColor) {
        putInt(lyricColorKey(), lyricColor);
    }

    public int getLyricColor() {
        return getInt(lyricColorKey(), -9371);
    }

    private String lyricTextSizeKey() {
        return "preference_lyric_text_size";
    }

    public void setLyricTextSize(int lyricTextSize) {
        putInt(lyricTextSizeKey(), lyricTextSize);
    }

    public int getLyricTextSize() {
        return getInt(lyricTextSizeKey(), 16);
    }

    public int getInstallVersion() {
        // Returns the number written by ensureInstallVersion, and 100 only when the key is absent.
        return getInt("install_version", 100);
    }

    private String playlistAddPositionKey() {
        return "preference_playlist_add_position";
    }

    public void setPlaylistAddPosition(int addPosition) {
        putInt(playlistAddPositionKey(), addPosition);
    }

    public int getPlaylistAddPosition() {
        // The default depends on the recorded install number. A fresh store records 632, which is
        // at least 607 and gives 0; a recorded number below 607 gives 1. A stored position is
        // returned in place of either default.
        int defaultPosition = getInstallVersion() >= 607 ? 0 : 1;
        return getInt(playlistAddPositionKey(), defaultPosition);
    }

    private String ignoreRingtoneKey() {
        return "pref_ignore_rington";
    }

    public void setIgnoreRingtone(boolean ignore) {
        putBoolean(ignoreRingtoneKey(), ignore);
    }

    public boolean isIgnoreRingtone() {
        return getBoolean(ignoreRingtoneKey(), false);
    }

    private String ignore60sMusicKey() {
        return "pref_ignore_60seconds_music";
    }

    public void setIgnore60sMusic(boolean ignore) {
        putBoolean(ignore60sMusicKey(), ignore);
    }

    public boolean isIgnore60sMusic() {
        return getBoolean(ignore60sMusicKey(), false);
    }

    private String ignore50kMusicKey() {
        return "pref_ignore_50K_music";
    }

    public void setIgnore50kMusic(boolean ignore) {
        putBoolean(ignore50kMusicKey(), ignore);
    }

    public boolean isIgnore50kMusic() {
        // Unlike the other ignore flags, this one defaults to true.
        return getBoolean(ignore50kMusicKey(), true);
    }

    private String excludeMusicDurationKey() {
        return "pref_exclude_music_duration";
    }

    public void setExcludeMusicDuration(int exclude) {
        putInt(excludeMusicDurationKey(), exclude);
    }

    public int getExcludeMusicDuration() {
        return getInt(excludeMusicDurationKey(), 60000);
    }

    private String excludeMusicSizeKey() {
        return "pref_exclude_music_size";
    }

    public void setExcludeMusicSize(int exclude) {
        putInt(excludeMusicSizeKey(), exclude);
    }

    /**
     * 默认50K大小
     */
    public int getExcludeMusicSize() {
        // The default works out to 50 * 1024 = 51200.
        return getInt(excludeMusicSizeKey(), 50 * 1024);
    }

    private String driveWarningKey() {
        return "preference_drive_warning";
    }

    public void setDriveWarning(boolean warning) {
        putBoolean(driveWarningKey(), warning);
    }

    public boolean isDriveWarning() {
        return getBoolean(driveWarningKey(), true);
    }

    private String maxPlaylistTimeKey() {
        return "preference_max_playlist_time";
    }

    public void setMaxPlaylistTime(long maxTime) {
        putLong(maxPlaylistTimeKey(), maxTime);
    }

    public long getMaxPlaylistTime() {
        return getLong(maxPlaylistTimeKey(), 0L);
    }

    private String deskLrcAlphaKey() {
        return "preference_desk_lrc_alpha";
    }

    public void setDeskLrcAlpha(float alpha) {
        putFloat(deskLrcAlphaKey(), alpha);
    }

    public float getDeskLrcAlpha() {
        return getFloat(deskLrcAlphaKey(), 1.0f);
    }

    private String deskLrcSizeKey() {
        return "preference_desk_lrc_size";
    }

    public void setDeskLrcSize(int size) {
        putInt(deskLrcSizeKey(), size);
    }

    public int getDeskLrcSize() {
        return getInt(deskLrcSizeKey(), 16);
    }

    public int getQueueForSearching() {
        // When unset, the result is 1 if the recorded install number is above 530 and 0 otherwise,
        // so a fresh store with 632 gets 1. This class has no setter for queue_for_searching.
        return getInt("queue_for_searching", getInstallVersion() > 530 ? 1 : 0);
    }

    private String deskLrcPresetColorKey() {
        return "preference_desk_lrc_preset_color_position";
    }

    public void setDeskLrcPresetColor(int position) {
        putInt(deskLrcPresetColorKey(), position);
    }

    public int getDeskLrcPresetColor() {
        return getInt(deskLrcPresetColorKey(), 0);
    }

    private String deskLrcCustomCurrentColorKey() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    public void setDeskLrcCustomCurrentColor(int position) {
        putInt(deskLrcCustomCurrentColorKey(), position);
    }

    public int getDeskLrcCustomCurrentColor() {
        return getInt(deskLrcCustomCurrentColorKey(), 0);
    }

    private String deskLrcCustomNormalColorKey() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    public void setDeskLrcCustomNormalColor(int position) {
        putInt(deskLrcCustomNormalColorKey(), position);
    }

    public int getDeskLrcCustomNormalColor() {
        return getInt(deskLrcCustomNormalColorKey(), 0);
    }

    private String menuIndexKey() {
        return "preference_menu_index";
    }

    public void setMenuIndex(int menuIndex) {
        putInt(menuIndexKey(), menuIndex);
    }

    public int getMenuIndex() {
        return getInt(menuIndexKey(), 0);
    }

    private String autoSkinKey() {
        return "preference_auto_skin";
    }

    public boolean isAutoSkin() {
        return getBoolean(autoSkinKey(), false);
    }

    private String deskLrcLockKey() {
        return "preference_desk_lrc_lock";
    }

    public void setDeskLrcLock(boolean lock) {
        putBoolean(deskLrcLockKey(), lock);
    }

    public boolean isDeskLrcLock() {
        return getBoolean(deskLrcLockKey(), false);
    }

    private String useEnglishKey() {
        return "preference_use_english";
    }

    public void setUseEnglish(boolean useEnglish) {
        putBoolean(useEnglishKey(), useEnglish);
    }

    public boolean isUseEnglish() {
        return getBoolean(useEnglishKey(), false);
    }

    private String showDesktopLyricsKey() {
        return "show_desktop_lyrics";
    }

    public void setShowDesktopLyrics(boolean show) {
        putBoolean(showDesktopLyricsKey(), show);
    }

    public boolean isShowDesktopLyrics() {
        return getBoolean(showDesktopLyricsKey(), false);
    }

    private String deskLrcPositionKey() {
        return "desk_lrc_position";
    }

    public void setDeskLrcPosition(int position) {
        putInt(deskLrcPositionKey(), position);
    }

    public int getDeskLrcPosition(int defaultPosition) {
        // The caller supplies the fallback, so the default position is decided outside this class.
        return getInt(deskLrcPositionKey(), defaultPosition);
    }

    private String tabKey() {
        return "preference_tab";
    }

    private String tabIdKey() {
        return "preference_tab_id";
    }

    /**
     * The tab id and the tab name are stored under separate keys, and neither setter touches the
     * other's key.
     */
    public void setTabId(int tabId) {
        putInt(tabIdKey(), tabId);
    }

    public int getTabId() {
        return getInt(tabIdKey(), 0);
    }

    public void setTab(String tab) {
        putString(tabKey(), tab);
    }

    public String getTab() {
        // Returns null when no tab name has been stored.
        return getString(tabKey(), null);
    }

    public String getShowShuffleButtonKey() {
        return "preference_show_shuffle_button";
    }

    public String getShowShuffleButtonKeyFor(int menuId) {
        return "preference_show_shuffle_button_"+ menuId;
    }

    public void setShowShuffleButtonAll(boolean show){
        // Writes only the shared key. isShowShuffleButton reads the per-menu key built from
        // menuId, so the two values are stored apart.
        putBoolean(getShowShuffleButtonKey(), show);
    }

    public void setShowShuffleButton(int menuId, boolean show) {
        putBoolean(getShowShuffleButtonKeyFor(menuId), show);
    }

    public boolean isShowShuffleButton(int menuId) {
        // Each menu shows the button by default until false is stored under its own key, for
        // example "preference_show_shuffle_button_3" for menu 3.
        return getBoolean(getShowShuffleButtonKeyFor(menuId), true);
    }

    public boolean isClickAddQueue(){
        return getBoolean(clickAddQueueKey(), false);
    }

    private String clickAddQueueKey() {
        return "preference_click_add_queue";
    }

    public boolean isShortcutPermission() {
        // Defaults to true, and the key is written inline rather than through a key helper.
        return getBoolean("preference_shortcut_permission", true);
    }

    public void setShortcutPermission(boolean on){
        putBoolean("preference_shortcut_permission", on);
    }

    public void setLockPermission(boolean on){
        // This class has no getter for this key or for the notification tip key.
        putBoolean("preference_lock_permission", on);
    }

    public void setLocalCountry(String iso){
        putString("preference_local_country", iso);
    }

    public void setLocalLanguage(String iso){
        putString("preference_local_language", iso);
    }

    public String getLocalCountry(){
        return getString("preference_local_country", "");
    }

    public String getLocalLanguage(){
        return getString("preference_local_language", "");
    }

    /**
     * The list (0) or grid (1) mode stored by setViewAs. Without a stored value the set's default
     * from getTrackSetFlag applies.
     */
    public int getSetViewMode(int setId) {
        return getInt(viewAsKey(setId), getTrackSetFlag(setId));
    }

    private String playlistFirstShowKey() {
        return "preference_playlist_first_show";
    }

    public boolean isPlaylistFirstShow() {
        // True until setPlaylistFirstShow(false) has been stored.
        return getBoolean(playlistFirstShowKey(), true);
    }

    public void setPlaylistFirstShow(boolean firstShow) {
        putBoolean(playlistFirstShowKey(), firstShow);
    }

    private String rescanPendingKey() {
        return "preference_rescan_pending";
    }

    /**
     * True when a media rescan was requested for the next start.
     */
    public boolean isRescanPending() {
        return getBoolean(rescanPendingKey(), false);
    }

    public void setRescanPending(boolean pending) {
        // Only a call that stores false clears the flag; nothing in this class resets it.
        putBoolean(rescanPendingKey(), pending);
    }

    public void setShowNotificationTip(boolean show) {
        putBoolean("preference_show_notification_tip", show);
    }

}
