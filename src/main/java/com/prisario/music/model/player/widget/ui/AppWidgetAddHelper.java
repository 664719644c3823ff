/*
 * Owns a receiver that shows a toast when the launcher reports a pinned widget, and a request
 * method that hands the launcher a broadcast to send back. start registers the receiver at most
 * once and release unregisters it. addWidget must come after start for the confirmation toast to
 * appear; a request made while not started still asks the launcher to pin the widget, but no toast
 * follows.
 */
package com.prisario.music.model.player.widget.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import media.music.musicplayer.mp3player.R;
import util.ToastUtil;

/**
 * Asks the launcher to place one of the app's widgets (Android 8 on), and tells the user when it
 * was added. Launchers that cannot place widgets get a hint to add it by hand.
 */
public class AppWidgetAddHelper {
    /**
     * The same action string is used by the receiver's filter and by the callback intent, which is
     * what links the two.
     */
    private static final String ACTION_ADDED = "media.music.musicplayer.mp3player.WIDGET_ADDED";

    private final Activity activity;
    /**
     * Guards against registering twice and against unregistering a receiver that is not
     * registered, which Android rejects with an exception.
     */
    private boolean registered;

    private final BroadcastReceiver addedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.show(activity, R.string.player_widget_added);
        }
    };

    public AppWidgetAddHelper(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        if (!registered) {
            IntentFilter filter = new IntentFilter(ACTION_ADDED);
            // From API 33 the overload with a flag is used so the receiver is not exported to
            // other apps.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(addedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(addedReceiver, filter);
            }
            registered = true;
        }
    }

    public void release() {
        if (registered) {
            activity.unregisterReceiver(addedReceiver);
            registered = false;
        }
    }

    public void addWidget(ComponentName provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        if (Build.VERSION.SDK_INT >= 26 && manager != null && manager.isRequestPinAppWidgetSupported()) {
            // Limits the callback broadcast to this app's package.
            Intent intent = new Intent(ACTION_ADDED).setPackage(activity.getPackageName());
            PendingIntent callback = PendingIntent.getBroadcast(activity, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
            // No preview extras are passed; the launcher fires the callback only if the widget is
            // actually placed.
            manager.requestPinAppWidget(provider, null, callback);
        } else {
            ToastUtil.show(activity, R.string.player_widget_add_manually);
        }
    }
}
