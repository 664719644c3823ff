/*
 * Supplies the rows of the widget's queue list. The service gives the host a factory. That factory
 * copies the player's queue, its current index and the theme and skin colors in onDataSetChanged,
 * which runs from onCreate and again on each host refresh. Rows are then built from this copy, not
 * from the live queue. Each row highlights the current track and carries a fill-in intent with its
 * position, and WidgetClickEventReceiver acts on that intent to play the chosen song.
 */
package com.prisario.music.model.player.widget;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.prisario.music.entity.Music;
import com.lb.library.CollectionUtil;

import theme.ThemeManager;

import util.DebugConfig;

import java.util.List;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

import widget.SkinHolder;
import widget.SkinStyle;

public class WidgetQueueService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new QueueRemoteFactory(this.getPackageName());
    }

    /**
     * Keeps only the package name, which is all it needs to build RemoteViews layouts.
     */
    public static class QueueRemoteFactory implements RemoteViewsService.RemoteViewsFactory {

        private final String packageName;

        public QueueRemoteFactory(String packageName) {
            this.packageName = packageName;
        }

        /**
         * An untyped list copied from the queue; getViewAt casts each item to Music.
         */
        private List songs;
        /**
         * Compared with each row position to choose the highlight color.
         */
        private int currentIndex;
        private int highlightColor;
        private int titleColor;
        private int artistColor;
        private int dividerColor;

        @Override
        public void onCreate() {
            if (DebugConfig.DEBUG) {
                Log.e("WidgetRemoteFactory", "onCreate :");
            }
            onDataSetChanged();
        }

        @Override
        public void onDataSetChanged() {
            if (DebugConfig.DEBUG) {
                Log.e("WidgetRemoteFactory", "onDataSetChanged :");
            }
            songs = PlayerManager.getInstance().getQueue(true);
            currentIndex = PlayerManager.getInstance().getCurrentIndex();
            highlightColor = ThemeManager.getInstance().getTheme().getColor();
            // The item colors come from the "List" skin holder's style.
            SkinHolder skinHolder = PlayerManager.getInstance().getSkinManager().getSkinHolder("List");
            // The lightness of the background is passed to getColor for each of the three view
            // ids.
            boolean night = skinHolder.getStyle().getBackground().isLight();
            SkinStyle skinStyle = skinHolder.getStyle();
            if (DebugConfig.DEBUG) {
                Log.e("WidgetRemoteFactory", "onDataSetChanged :" + skinStyle);
            }
            titleColor = skinStyle.getColor(R.id.widget_queue_item_title, night);
            artistColor = skinStyle.getColor(R.id.widget_queue_item_artist, night);
            dividerColor = skinStyle.getColor(R.id.widget_queue_item_divider, night);
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            // The count comes from the last copy taken in onDataSetChanged, so queue changes show
            // only after a refresh.
            return CollectionUtil.size(songs);
        }

        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(packageName, R.layout.widget_queue_item);
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews remoteViews = new RemoteViews(packageName, R.layout.widget_queue_item);
            // Only the row whose position equals the copied index uses highlightColor for its
            // number, title and artist. With currentIndex 2, the third row, labelled "3", is
            // highlighted.
            boolean isSelect = position == currentIndex;
            remoteViews.setInt(R.id.widget_queue_item_divider, "setBackgroundColor", dividerColor);
            remoteViews.setInt(R.id.widget_queue_item_position, "setTextColor", isSelect ? highlightColor : titleColor);
            remoteViews.setInt(R.id.widget_queue_item_title, "setTextColor", isSelect ? highlightColor : titleColor);
            remoteViews.setInt(R.id.widget_queue_item_artist, "setTextColor", isSelect ? highlightColor : artistColor);
            // Rows are numbered from 1, so position 0 shows "1".
            remoteViews.setTextViewText(R.id.widget_queue_item_position, Integer.toString(position + 1));
            // If reading the song fails, for example because the index is past the end of the list
            // or the item is not a Music, the title and artist show "unknown". The number and
            // colors are already set.
            try {
                Music music = (Music) songs.get(position);
                remoteViews.setTextViewText(R.id.widget_queue_item_title, music.getTitle());
                remoteViews.setTextViewText(R.id.widget_queue_item_artist, music.getArtist());
            } catch (Exception exception) {
                remoteViews.setTextViewText(R.id.widget_queue_item_title, "unknown");
                remoteViews.setTextViewText(R.id.widget_queue_item_artist, "unknown");
            }
            // This fill-in intent is merged into the collection's click template and carries the
            // 0-based position that the receiver checks before it calls playAt.
            Intent intent = new Intent("music_action_change_music2");
            intent.putExtra("music_action_data", position);
            // This flag lets the broadcast also reach receivers in packages that are in the
            // stopped state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            remoteViews.setOnClickFillInIntent(R.id.widget_queue_item, intent);
            return remoteViews;
        }

        @Override
        public int getViewTypeCount() {
            // Every row, including the loading view, uses the same layout.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The id is the row slot, not the song, so the same id can refer to a different track
            // after a refresh.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
