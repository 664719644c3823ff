/*
 * Renders each widget type into RemoteViews and pushes them to the launcher. As a player state
 * listener it redraws all placed widgets on any change, while the providers call the public update
 * directly and onWidgetStyleChanged redraws one type. Each draw reloads the saved look through the
 * skin manager, so nothing is cached here. Taps are wired as PendingIntents to the click receiver,
 * the launch activity and the settings screen.
 */
package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import com.lb.library.ApplicationHolder;
import com.prisario.music.activity.ActivityWidgetConfig;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.widget.WidgetClickEventReceiver;
import com.prisario.music.model.player.widget.WidgetQueueService;

import media.music.musicplayer.mp3player.R;
import mode.PlayMode;
import player.EmbeddedArt;
import player.PlayerManager;

/**
 * Draws the home-screen widgets from the player state and their saved look, and redraws them
 * whenever the player changes.
 */
public class WidgetUpdater implements PlayerManager.StateListener {
    /**
     * Text views coloured with the style's light or dark colour.
     */
    private static final int[] COLORED_TEXT = {R.id.widget_title, R.id.widget_artist, R.id.widget_queue_info};
    /**
     * Image views tinted through setColorFilter with the same colour lookup.
     */
    private static final int[] COLORED_ICONS = {R.id.widget_previous, R.id.widget_next, R.id.widget_play,
            R.id.widget_pause, R.id.widget_mode, R.id.widget_setting, R.id.widget_favorite_unselected};

    /**
     * Every player change redraws all three widget types; without an application context nothing
     * is drawn.
     */
    @Override
    public void onPlayerStateChanged() {
        Context context = ApplicationHolder.getInstance().getContext();
        if (context != null) {
            updateAll(context);
        }
    }

    /**
     * The look of a widget type was saved: its widgets are drawn again.
     */
    public void onWidgetStyleChanged(SkinHolder holder) {
        Context context = ApplicationHolder.getInstance().getContext();
        if (context == null || holder == null) {
            return;
        }
        // Only providers whose type matches the holder's are redrawn; other types keep their
        // views.
        for (WidgetInfo info : WidgetManager.getWidgets()) {
            if (info.getClassify().equals(holder.getClassify())) {
                update(context, info.getProvider(), info.getClassify());
            }
        }
    }

    public void updateAll(Context context) {
        for (WidgetInfo info : WidgetManager.getWidgets()) {
            update(context, info.getProvider(), info.getClassify());
        }
    }

    /**
     * With no placed instance of the provider nothing is built, so no picture is decoded for an
     * unused type.
     */
    private void update(Context context, ComponentName provider, String classify) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        int[] ids = manager.getAppWidgetIds(provider);
        if (ids != null && ids.length > 0) {
            update(context, manager, ids, classify);
        }
    }

    /**
     * Draws the given widgets of the type.
     */
    public void update(Context context, AppWidgetManager manager, int[] ids, String classify) {
        // One RemoteViews serves all given ids, since every widget of a type shares the same look
        // and player state.
        RemoteViews views = build(context, classify);
        manager.updateAppWidget(ids, views);
        // Only the list widget has a collection view; this makes its adapter reload the queue
        // rows.
        if (WidgetManager.CLASSIFY_LIST.equals(classify)) {
            manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_queue);
        }
    }

    private RemoteViews build(Context context, String classify) {
        PlayerManager player = PlayerManager.getInstance();
        // A new holder read from preferences on each build, so a look saved just before is used
        // here.
        SkinHolder holder = player.getSkinManager().getSkinHolder(classify);
        SkinStyle style = holder.getStyle();
        WidgetItem background = style.getBackground();
        boolean light = background.isLight();
        RemoteViews views = new RemoteViews(context.getPackageName(), style.getLayoutId());

        if (background.isCustom()) {
            Bitmap bitmap = decode(background.getPath(), 720);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.widget_background_image, bitmap);
            }
        } else if (background.getResId() != 0) {
            views.setImageViewResource(R.id.widget_background_image, background.getResId());
        }
        // Opacity from 0 to 1 maps to 0 to 255 with truncation, e.g. 0.8 gives 204.
        views.setInt(R.id.widget_background_image, "setImageAlpha", (int) (background.getAlpha() * 255));

        Music music = player.getCurrentMusic();
        views.setTextViewText(R.id.widget_title, music.getTitle());
        views.setTextViewText(R.id.widget_artist, music.getArtist());
        int size = player.getQueueSize();
        // One-based position over queue size, e.g. index 2 of 10 reads 3/10; an empty queue shows
        // nothing.
        views.setTextViewText(R.id.widget_queue_info, size == 0 ? "" : (player.getCurrentIndex() + 1) + "/" + size);
        for (int id : COLORED_TEXT) {
            views.setTextColor(id, style.getColor(id, light));
        }
        for (int id : COLORED_ICONS) {
            views.setInt(id, "setColorFilter", style.getColor(id, light));
        }
        // Flipper child 0 is shown while playing, child 1 otherwise.
        views.setDisplayedChild(R.id.widget_flipper_play_pause, player.isPlaying() ? 0 : 1);
        views.setImageViewResource(R.id.widget_mode, PlayMode.getIconRes(player.getPlayMode()));
        views.setImageViewResource(R.id.widget_favorite_unselected,
                player.isFavorite(music) ? R.drawable.player_widget_favorite_on : R.drawable.player_widget_favorite);
        Bitmap cover = EmbeddedArt.get(music, 256);
        if (cover != null) {
            views.setImageViewBitmap(R.id.widget_album, cover);
        } else {
            views.setImageViewResource(R.id.widget_album, R.drawable.player_notify_icon);
        }

        // Each action has its own request code so the system keeps distinct PendingIntents; play
        // and pause share code 2 and the same action, so both resolve to one intent.
        views.setOnClickPendingIntent(R.id.widget_previous, broadcast(context, "music_action_previous", 1));
        views.setOnClickPendingIntent(R.id.widget_play, broadcast(context, "music_action_play_pause", 2));
        views.setOnClickPendingIntent(R.id.widget_pause, broadcast(context, "music_action_play_pause", 2));
        views.setOnClickPendingIntent(R.id.widget_next, broadcast(context, "music_action_next", 3));
        views.setOnClickPendingIntent(R.id.widget_mode, broadcast(context, "opraton_action_change_mode", 4));
        views.setOnClickPendingIntent(R.id.widget_favorite_unselected, broadcast(context, "opraton_action_change_favourite", 5));
        // The cover and the info area both open the app's launch activity; without a launch intent
        // they get no click action here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            PendingIntent open = PendingIntent.getActivity(context, 6, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_album, open);
            views.setOnClickPendingIntent(R.id.widget_info, open);
        }
        Intent setting = new Intent(context, ActivityWidgetConfig.class);
        setting.putExtra("classify", classify);
        setting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Adding the type's hash gives each type its own settings PendingIntent; with one shared
        // code, FLAG_UPDATE_CURRENT would overwrite the classify extra of the other types, as
        // extras do not tell PendingIntents apart.
        views.setOnClickPendingIntent(R.id.widget_setting, PendingIntent.getActivity(context, 7 + classify.hashCode(), setting,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        if (WidgetManager.CLASSIFY_LIST.equals(classify)) {
            views.setRemoteAdapter(R.id.widget_queue, new Intent(context, WidgetQueueService.class));
            Intent template = new Intent(context, WidgetClickEventReceiver.class);
            // From API 31 on the template must be mutable so the launcher can fill in each row's
            // extras; earlier versions are mutable by default.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
            views.setPendingIntentTemplate(R.id.widget_queue, PendingIntent.getBroadcast(context, 8, template, flags));
        }
        return views;
    }

    /**
     * Explicit broadcast to the click receiver; the action string tells it which control was
     * tapped.
     */
    private static PendingIntent broadcast(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Two passes: the first reads only the dimensions, the second decodes with the sample size
     * they give. A file that cannot be decoded yields null, which build skips.
     */
    private static Bitmap decode(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int maxSize) {
        int sample = 1;
        // Doubles while both sides still reach maxSize after halving again, e.g. 3000x2000 with
        // 720: 1500x1000 passes, 750x500 fails on height, so the sample is 2. A failed bounds read
        // leaves sizes of -1 and keeps 1.
        while (options.outWidth / (sample * 2) >= maxSize && options.outHeight / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        return sample;
    }
}
