/*
 * Hosts the settings screen as a fixed, ordered list of preference items and forwards lifecycle
 * calls, theme changes and events to each of them. initView builds the items, calls their onStart,
 * restores the scroll position and calls reloadData. The music count computed in loadInBackground
 * arrives in onDataLoaded and is broadcast to the items as a MusicCountEvent. Permission results
 * for request code 11 become either a PermissionGrantedEvent for the items or a dialog that points
 * to the system settings. The scroll position survives recreation as a fraction stored under
 * "scrollPercent".
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import settings.preference.AboutPreference;
import settings.preference.FolderPreference;
import settings.preference.LanguageSettingItem;
import settings.preference.LockScreenPreference;
import settings.preference.MainPreference;
import settings.preference.NotificationPreference;
import settings.preference.NotificationSettingItem;
import settings.preference.PreferenceBase;
import settings.preference.ReplayGainPreference;
import settings.preference.StatusBarLyricsPreference;
import settings.preference.StopAdsPreference;
import settings.preference.StoragePermissionItem;
import settings.preference.TenBandsPreference;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.permission.PermissionSettingsDialog;

import util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import dialog.MessageDialog;

import app.common.DialogFactory;

import event.MusicCountEvent;
import event.PermissionGrantedEvent;

import pub.devrel.easypermissions.EasyPermissions;

import skin.Theme;

import data.MusicDatabase;

public class ActivitySetting extends BaseActivity {

    /**
     * Raw list of PreferenceBase items that every loop casts to List<PreferenceBase>, so anything
     * added must be a PreferenceBase or the loops fail with ClassCastException. Insertion order is
     * the order in which items receive every callback.
     */
    private final List settingItems;
    private ScrollView scrollView;

    public ActivitySetting() {
        this.settingItems = new ArrayList();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only request code 11 gets the dialog; other codes are left to the base class. The dialog
        // is given that same code, which is the code onActivityResult checks.
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == 11) {
            MessageDialog.MessageParams params = DialogFactory.createMessageParams(this);
            params.message = getString(R.string.permission_storage_ask_again);
            new PermissionSettingsDialog.Builder(this).setParams(params).setRequestCode(requestCode).build().show();
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationOnClickListener(new BackClickListener());
        // Cleared first so a repeated initView does not leave duplicate items that would receive
        // every callback twice.
        this.settingItems.clear();
        this.settingItems.add(new StoragePermissionItem(this));
        this.settingItems.add(new NotificationSettingItem(this));
        this.settingItems.add(new StatusBarLyricsPreference(this));
        this.settingItems.add(new ReplayGainPreference(this));
        this.settingItems.add(new TenBandsPreference(this));
        this.settingItems.add(new FolderPreference(this));
        this.settingItems.add(new LockScreenPreference(this));
        this.settingItems.add(new NotificationPreference(this));
        this.settingItems.add(new AboutPreference(this));
        this.settingItems.add(new LanguageSettingItem(this));
        this.settingItems.add(new StopAdsPreference(this));
        this.settingItems.add(new MainPreference(this));
        // The items read their state on the first start too, not only after a restart.
        for (PreferenceBase preferenceBase : (List<PreferenceBase>) this.settingItems) {
            preferenceBase.onStart();
        }
        this.scrollView = (ScrollView) findViewById(R.id.setting_scroll_view);
        // Restores only on recreation. The work is posted to the view's queue so it runs after the
        // current pass, once layout has normally given the ScrollView and its child their heights.
        if (savedInstanceState != null) {
            float scrollPercent = savedInstanceState.getFloat("scrollPercent", 0.0f);
            this.scrollView.post(new ScrollRestoreTask(scrollPercent));
        }
        reloadData();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        for (PreferenceBase preferenceBase : (List<PreferenceBase>) this.settingItems) {
            preferenceBase.applyTheme(theme);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return with code 11 the permissions are re-checked instead of trusting resultCode,
        // and only a full grant of StoragePermissionItem.PERMISSIONS is broadcast.
        if (requestCode == 11 && EasyPermissions.hasPermissions(this, StoragePermissionItem.PERMISSIONS)) {
            onEvent(new PermissionGrantedEvent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared before inflating so repeated calls do not stack duplicate menu entries.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_activity_setting, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (PreferenceBase preferenceBase : (List<PreferenceBase>) this.settingItems) {
            preferenceBase.onDestroy();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the count and repeats onStart for every item, matching the first start done in
        // initView.
        reloadData();
        for (PreferenceBase preferenceBase : (List<PreferenceBase>) this.settingItems) {
            preferenceBase.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (PreferenceBase preferenceBase : (List<PreferenceBase>) this.settingItems) {
            preferenceBase.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        View view = this.scrollView;
        if (view != null) {
            // Stores the position of the visible bottom edge as a fraction of the content height
            int bottom = view.getScrollY() + view.getHeight();
            int height = this.scrollView.getChildAt(0).getHeight();
            // Skipped when the child has no height, which avoids a division by zero. For example,
            // scrollY 300, view height 800 and content height 2200 store 1100 / 2200 = 0.5.
            if (height > 0) {
                outState.putFloat("scrollPercent", ((float) bottom) / height);
            }
        }
    }

    @Override
    public void onEvent(Object obj) {
        super.onEvent(obj);
        // Every item receives every object, whatever its type, after the base class has handled
        // it.
        for (PreferenceBase preferenceBase : (List<PreferenceBase>) this.settingItems) {
            preferenceBase.onEvent(obj);
        }
    }

    @Override
    protected Object loadInBackground(Object obj) {
        // Runs off the main thread. onDataLoaded casts the result to Integer.
        return MusicDatabase.getInstance().getMusicCount(-15);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // Wraps the count in an event so it reaches the items through the same onEvent path as
        // other events.
        onEvent(new MusicCountEvent((Integer) result));
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 11) {
            // A grant callback can arrive with only part of StoragePermissionItem.PERMISSIONS
            // granted. The full set is re-checked, and anything less goes down the denied path,
            // which shows the settings dialog.
            if (EasyPermissions.hasPermissions(this, StoragePermissionItem.PERMISSIONS)) {
                onEvent(new PermissionGrantedEvent());
            } else {
                onPermissionsDenied(requestCode, perms);
            }
        }
    }

    /**
     * Toolbar navigation goes through onBackPressed, so it behaves like the system back key.
     */
    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        public void onClick(View view) {
            onBackPressed();
        }
    }

    class ScrollRestoreTask implements Runnable {
        final float scrollPercent;

        ScrollRestoreTask(float percent) {
            scrollPercent = percent;
        }

        public void run() {
            int height = scrollView.getHeight();
            int contentHeight = scrollView.getChildAt(0).getHeight();
            // Inverts the saved fraction so the visible bottom edge returns to the same relative
            // spot: 0.5 × 2200 − 800 = 300 restores the earlier scrollY. When no fraction was
            // saved, the default 0 gives a negative target, which ScrollView clamps to the top.
            scrollView.scrollTo(0, (int) ((scrollPercent * contentHeight) - height));
        }
    }
}
