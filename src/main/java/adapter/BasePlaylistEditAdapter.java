/*
 * Base adapter for the playlist edit screen, where each row has a check box, a drag handle, a
 * cover, a title and a song count. Tapping a row toggles its membership in the selection
 * collection shared with the activity, and the activity is then told to refresh. Pressing the drag
 * handle starts an ItemTouchHelper drag. Each move swaps the two entries in the shared playlist
 * list and schedules a delayed task that writes the new 1-based sort order to the database on a
 * background thread. When the drag ends, the list is fully rebound once the RecyclerView is not
 * computing layout. Subclasses only supply cover loading.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.CollectionUtil;

import skin.Theme;
import skin.ThemeChangeListener;
import theme.ThemeManager;

import data.BackgroundExecutor;
import data.MusicDatabase;

import app.common.MusicSetUtil;

import task.TaskScheduler;

import player.PlayerManager;

import drag.DragItem;
import drag.DragMoveListener;

import event.MusicListUpdateEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public abstract class BasePlaylistEditAdapter extends RecyclerView.Adapter implements DragMoveListener, ThemeChangeListener {

    protected final MusicRecyclerView recyclerView;
    protected final ActivityPlaylistEdit activity;
    protected LayoutInflater inflater;

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onItemMove(int fromPos, int toPos) {
        // Moves with a position outside the list are ignored. ItemTouchHelper reports adjacent
        // steps, so each call swaps neighbours in the shared list.
        if (!CollectionUtil.isOutOfRange(this.playlists, fromPos) && !CollectionUtil.isOutOfRange(this.playlists, toPos)) {
            Collections.swap(this.playlists, fromPos, toPos);
            // The write is keyed "updateListSort" and delayed by 1500 ms, so the sort is written
            // once dragging pauses rather than on every step.
            TaskScheduler.postDelayed("updateListSort", new Runnable() {
                @Override
                public void run() {
                    // The copy is shallow, so setSort changes the same MusicSet objects that the
                    // adapter shows. Example: swapping positions 0 and 1 of [A, B, C] gives B=1,
                    // A=2, C=3.
                    List list = new ArrayList(BasePlaylistEditAdapter.this.playlists);
                    for (int i = 0; i < list.size(); i++) {
                        ((MusicSet) list.get(i)).setSort(i + 1);
                    }
                    // The database write and the MusicListUpdateEvent run off the scheduling
                    // thread, and the event is posted after the sort has been stored.
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            MusicDatabase.getInstance().updatePlaylistSort(list);
                            PlayerManager.getInstance().postEvent(new MusicListUpdateEvent());
                        }
                    });
                }
            }, 1500L);
        }
    }

    protected final List playlists;
    protected final Collection selectedPlaylists;
    protected final ItemTouchHelper touchHelper;

    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements DragItem, View.OnClickListener, View.OnTouchListener {

        public PlaylistViewHolder(View view) {
            super(view);
            checkBox = (ImageView) view.findViewById(R.id.music_item_checkbox);
            checkBox.setClickable(false);
            dragHandle = (ImageView) view.findViewById(R.id.music_item_drag);
            albumView = (ImageView) view.findViewById(R.id.music_item_album);
            titleView = (TextView) view.findViewById(R.id.music_item_title);
            extraView = (TextView) view.findViewById(R.id.music_item_extra);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }

        public MusicSet playlist;
        public ImageView checkBox;
        public ImageView dragHandle;
        public ImageView albumView;
        public TextView titleView;
        public TextView extraView;

        // Retries until the list is no longer computing its layout
        public Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    notifyDataSetChanged();
                } else {
                    // Any earlier queued copy is removed before reposting, so only one retry waits
                    // in the queue every 100 ms.
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1.0f);
            // The drag has only swapped data so far, so this full rebind brings every row back in
            // line with the reordered list.
            updateRunnable.run();
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.8f);
        }

        public void bind(MusicSet musicSet, int position) {
            this.playlist = musicSet;
            bindCover(musicSet, position);
            titleView.setText(musicSet.getName());
            extraView.setText(MusicSetUtil.formatSongCount(musicSet.getMusicCount()));
            checkBox.setSelected(selectedPlaylists.contains(musicSet));
        }

        public void bindCover(MusicSet set, int position) {
            loadCover(albumView, set, position);
        }

        @Override
        public void onClick(View v) {
            // The check box state is flipped first and then decides whether the playlist is added
            // to or removed from the shared selection.
            checkBox.setSelected(!checkBox.isSelected());
            if (checkBox.isSelected()) {
                selectedPlaylists.add(playlist);
            } else {
                selectedPlaylists.remove(playlist);
            }
            activity.updateSelectionState();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only when an item animator exists and is
            // idle, and the press is consumed either way.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                if (itemAnimator != null && !itemAnimator.isRunning()) {
                    touchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }

    public BasePlaylistEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper touchHelper, List playlists, Collection selectedPlaylists) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.touchHelper = touchHelper;
        this.playlists = playlists;
        this.selectedPlaylists = selectedPlaylists;
    }

    @Override
    public int getItemCount() {
        return CollectionUtil.size(this.playlists);
    }

    @Override
    public long getItemId(int index) {
        // The ID is the position, so after a swap an ID belongs to whatever playlist now sits at
        // that index.
        return (long) index;
    }

    protected PlaylistViewHolder createHolder(View view) {
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PlaylistViewHolder) holder, position);
    }

    public void bindHolder(PlaylistViewHolder holder, int position) {
        // The current theme is applied on every bind, so recycled rows pick up theme changes.
        // applyThemeToView returns false, so this adapter handles no tags itself.
        ThemeManager.getInstance().applyCurrentTheme(holder.itemView, this);
        holder.bind((MusicSet) this.playlists.get(position), position);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(this.inflater.inflate(R.layout.activity_playlist_edit_item, parent, false));
    }

    protected abstract void loadCover(ImageView view, MusicSet musicSet, int position);
}
