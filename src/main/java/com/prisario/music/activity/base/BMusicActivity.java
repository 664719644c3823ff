/*
 * Base activity shared by the music screens: it gates the app on audio or storage permission,
 * wraps the context for the chosen locale, styles the system bars from the theme, and routes
 * hardware volume and media keys to the player. On first creation in a process, onPreCreate starts
 * the app-wide singletons. Each onStart then checks the permission list and, if it is missing,
 * stops local playback and calls requestAudioPermission. That callback either finishes setup
 * through initializeApp or closes the app through exitApp. The permissionRequestAllowed flag stays
 * false while a request is open, so onStart cannot start a second request on top of it.
 */
package com.prisario.music.activity.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import audio.AudioFocusHelper;

import com.prisario.base.activity.BActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MediaButtonReceiver;
import com.lb.library.ApplicationHolder;
import com.lb.library.CollectionUtil;

import app.common.ActionUtil;
import app.common.FragmentContainerHelper;
import app.common.MusicPreferences;
import common.SessionTracker;

import data.MediaDataLoader;

import app.dialog.ArtworkManageDialog;
import app.dialog.ResumePlayDialog;

import ui.base.BaseFragment;

import interceptor.PermissionInterceptor;

import loading.LoadingController;

import locale.LocaleHelper;

import dialog.DialogManager;

import manifest.AppPermissions;

import media.music.musicplayer.mp3player.R;

import app.base.Page;

import pub.devrel.easypermissions.EasyPermissions;

import player.EqualizerController;
import player.MusicUtil;
import player.PlayerManager;

import action.QuitAction;

import request.PermissionRequest;

import startup.StartupManager;

import skin.Theme;
import skin.ThemeChangeListener;
import theme.ThemeManager;

import util.DebugConfig;
import util.StatusBarUtil;

import window.PopupWindowManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BMusicActivity extends BActivity implements ThemeChangeListener, Page, EasyPermissions.PermissionCallbacks {
    /**
     * Chosen once per process by the static block below, and shared by every instance for both the
     * grant check and the request.
     */
    private static List permissions;
    /**
     * Cleared by requestAudioPermission and set back in its callback; while it is false,
     * canShowPermissionDialog refuses, so a restart during the system dialog does not ask again.
     */
    private boolean permissionRequestAllowed = true;
    /**
     * Set from outside through setPendingRelease; the next onPause consumes it once, dismissing
     * this activity's dialogs and resetting it.
     */
    private boolean pendingRelease = false;

    static {
        // API 33 and later use the audio permission list; older releases use the two storage
        // permissions, hence the list capacity of 2.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = CollectionUtil.asList(AppPermissions.audioPermissions());
        } else {
            permissions = new ArrayList<>(2);
            permissions.add(AppPermissions.readStoragePermission());
            permissions.add(AppPermissions.writeStoragePermission());
        }
    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    protected void setupSystemBars(Bundle savedInstanceState) {
        // Translucent bars are applied before immersive mode, so immersive mode gets the last word
        // on bar visibility.
        if (isTranslucentBarsEnabled()) {
            StatusBarUtil.applyTranslucentBars(this, false, true);
        }
        if (isImmersiveMode()) {
            StatusBarUtil.enterImmersiveMode(this);
        }
    }

    @Override
    public void reloadData() {

    }

    /**
     * The base supplies no launcher, so callers get null unless an override provides one.
     */
    public ActivityResultLauncher createLauncher(int requestCode) {
        return null;
    }

    /**
     * Returning 0 means applyTheme adds no extra top inset to the content view.
     */
    protected int getContentTopInset(Theme theme) {
        return 0;
    }

    protected View getContentView() {
        return rootView;
    }

    public boolean hasAudioPermissions() {
        return PermissionRequest.isGranted(this, permissions);
    }

    public void cancelLoading() {
        // The field is read into a local once, so the null check and the cancel call act on the
        // same controller.
        LoadingController controller = this.loadingController;
        if (controller != null) {
            controller.cancel(true);
        }
    }

    public boolean isImmersiveMode() {
        return false;
    }

    /**
     * Hook read by applyTheme to choose dark or light status bar icons; the default follows the
     * theme.
     */
    protected boolean isStatusBarLight(Theme theme) {
        return theme.isLightStatusBar();
    }

    protected boolean isNavBarLight(Theme theme) {
        return theme.isLightNavigationBar();
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object obj, View view) {
        return false;
    }

    protected void exitApp() {
        // finishAffinity closes this task's activities first; only then is the application holder
        // told to exit.
        finishAffinity();
        ApplicationHolder.getInstance().exit();
    }

    protected void initializeApp() {
        ThemeManager.getInstance().getLoader().load(getApplicationContext());
        // A pending rescan runs once and its flag is cleared before the media data loads, so the
        // load sees the rescanned library.
        if (MusicPreferences.getInstance().isRescanPending()) {
            MusicUtil.rescanMedia(true);
            MusicPreferences.getInstance().setRescanPending(false);
        }
        MediaDataLoader.getInstance().load();
    }

    public void onItemSelected(BaseFragment baseFragment, boolean checked, boolean fromUser) {

    }

    public void requestAudioPermission() {
        // Cleared before the request is issued, so an onStart that arrives while the system dialog
        // is showing sees a request already in progress.
        permissionRequestAllowed = false;
        PermissionRequest.with(this).permissions(permissions).interceptor(new PermissionInterceptor()).request((grantedList, deniedList) -> {
            if (DebugConfig.DEBUG) {
                Log.e("BMusicActivity",
                        "requestAudioStoragePermission grantedList:" + grantedList.size() + " deniedList:" + deniedList.size());
            }
            permissionRequestAllowed = true;
            // Any denied entry exits the app. For example, with the two storage permissions, one
            // granted and one denied gives a deniedList of size 1, so exitApp runs.
            if (deniedList.isEmpty()) {
                initializeApp();
                return;
            }
            exitApp();
        });
    }

    public void setPendingRelease(boolean pendingRelease) {
        this.pendingRelease = pendingRelease;
    }

    protected boolean canShowPermissionDialog() {
        // Also refused during recreation and while finishing, because isDestroyed below counts
        // finishing as destroyed.
        return permissionRequestAllowed && !isRecreated() && !isDestroyed();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The locale wrapper is applied before the base context is attached, so every resource
        // lookup in this activity uses the app's chosen language.
        super.attachBaseContext(LocaleHelper.wrapContext(context));
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // ActionUtil sees every touch first; it does not consume the event, since the return value
        // always comes from normal dispatch.
        ActionUtil.handleTouchEvent(this, motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the music enter and exit animations replace the default
        // transition.
        overridePendingTransition(R.anim.music_activity_in, R.anim.music_activity_out);
    }

    @Override
    public void applyTheme(Theme theme) {
        // Bar colours and the top inset are only touched when translucent bars are on; otherwise
        // only the view tree is themed.
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
        if (isTranslucentBarsEnabled()) {
            StatusBarUtil.setBarStyle(this, isNavBarLight(theme), 0, isStatusBarLight(theme), 0);
            FragmentContainerHelper.applyTopInset(getContentView(), getContentTopInset(theme));
        }
    }

    @Override
    public boolean isDestroyed() {
        // Treats a finishing activity as destroyed, so callers stop showing dialogs as soon as
        // finish begins.
        return super.isDestroyed() || isFinishing();
    }

    @Override
    protected boolean onPreCreate(Bundle bundle) {
        LocaleHelper.onCreate(this, bundle);
        // App-wide setup runs once per process, using the initialized flag on the holder, and
        // never on a configuration recreate; the incoming intent is still handled on every
        // creation.
        if (!isRecreated() && !ApplicationHolder.getInstance().isInitialized()) {
            ApplicationHolder.getInstance().setInitialized(true);
            ThemeManager.getInstance().getLoader().load(getApplicationContext());
            ActionUtil.init(getApplicationContext());
            StartupManager.getInstance().start(this, true);
            MediaDataLoader.getInstance().load();
        }
        ActionUtil.handleIntent(getIntent());
        return false;
    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Image pick results are forwarded to the artwork dialog, which checks the request code
        // itself.
        ArtworkManageDialog.onPickResult(this, requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The system configuration is first rewritten to keep the app's locale; open popups are
        // then dismissed because their layout was sized for the old configuration.
        super.onConfigurationChanged(LocaleHelper.updateConfiguration(this, configuration));
        PopupWindowManager.dismissAll(this);
    }

    @Override
    protected void onDestroy() {
        // Popups and the locale hook are released, and the player listener added in
        // registerPlayerListener is removed, before super.onDestroy, so the player holds no
        // reference to a destroyed activity.
        PopupWindowManager.dismissAll(this);
        LocaleHelper.onDestroy(this);
        PlayerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    // Volume keys and media keys are handled by the player
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Every other key falls through to the default handling.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            // Each handled key returns true to consume the event; the nested tests pick the action
            // in order: volume up, volume down, play/pause, next, previous, play, pause.
            if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    if (keyCode != KeyEvent.KEYCODE_MEDIA_NEXT) {
                        if (keyCode != KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                            if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY) {
                                if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                                    PlayerManager.getInstance().pause();
                                    return true;
                                }
                                return super.onKeyDown(keyCode, keyEvent);
                            }
                            // Play starts only if audio focus is granted; the key is consumed
                            // either way, so a refused focus leaves playback stopped without
                            // falling back to the default handler.
                            if (AudioFocusHelper.getInstance().requestFocus()) {
                                PlayerManager.getInstance().play();
                            }
                            return true;
                        }
                        PlayerManager.getInstance().previous();
                        return true;
                    }
                    PlayerManager.getInstance().next();
                    return true;
                }
                // The toggle goes through the media button receiver rather than the player
                // directly, so it takes the same path as a headset button.
                MediaButtonReceiver.togglePlayPause();
                return true;
            }
            // Volume down passes false and volume up passes true; the equalizer controller owns
            // the volume step.
            EqualizerController.getInstance().adjustVolume(false);
            return true;
        }
        EqualizerController.getInstance().adjustVolume(true);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Key-up for the volume keys lets the controller finish its adjustment; the media keys
        // handled in onKeyDown are also consumed here, so neither half of the press reaches the
        // default handler.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            EqualizerController.getInstance().onVolumeKeyUp();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            return true;
        } else {
            return super.onKeyUp(keyCode, keyEvent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity handles its new intent the same way onPreCreate handles the launch
        // intent.
        ActionUtil.handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared before dismissing, so the dismissal happens once per request.
        if (pendingRelease) {
            pendingRelease = false;
            DialogManager.dismiss(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        // EasyPermissions dispatches the result to this activity's onPermissionsGranted and
        // onPermissionsDenied callbacks, which do nothing here.
        EasyPermissions.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SessionTracker.onActivityRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.onResume(this);
        // The pending flag is cleared before the dialog is shown, so the dialog appears once. A
        // recreated activity skips the check and leaves the flag pending.
        if (!isRecreated() && EqualizerController.getInstance().isResumeDialogPending()) {
            EqualizerController.getInstance().setResumeDialogPending(false);
            ResumePlayDialog.newInstance().show(getSupportFragmentManager(), (String) null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without the audio permission, stop playback and ask for it again
        if (canShowPermissionDialog() && !hasAudioPermissions()) {
            // onStart runs before onResume, so clearing the flag here keeps the resume dialog from
            // appearing while permission is missing.
            EqualizerController.getInstance().setResumeDialogPending(false);
            // Only local playback is stopped; a cast session keeps playing.
            if (PlayerManager.getInstance().isPlaying() && !PlayerManager.getInstance().isCasting()) {
                PlayerManager.getInstance().stop();
            }
            requestAudioPermission();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is re-entered whenever focus returns, since the system bars can reappear
        // while focus is away, for example after a dialog.
        if (hasFocus && isImmersiveMode()) {
            StatusBarUtil.enterImmersiveMode(this);
        }
    }

    @Override
    public void onDataChanged(Object obj) {

    }

    @Override
    public void onQueueCleared() {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    protected void registerPlayerListener() {
        // Paired with the removeListener call in onDestroy.
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle bundle) {
        super.startActivityForResult(intent, requestCode, bundle);
        // Same transition animations as finish, applied after the launch.
        overridePendingTransition(R.anim.music_activity_in, R.anim.music_activity_out);
    }

    @Override
    public void onAppAttached(Application application) {
        super.onAppAttached(application);
        // The quit action is installed on the application each time an activity attaches.
        new QuitAction().install(application);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }
}
