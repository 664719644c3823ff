/*
 * Playlist edit adapter that adds only cover loading; rows, selection and drag reordering come
 * from BasePlaylistEditAdapter.
 */
package adapter;

import android.widget.ImageView;

import image.DefaultArtProvider;
import image.ImageLoader;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.List;

/**
 * Loads each cover with ImageLoader, passing the drawable from
 * DefaultArtProvider.getDefaultArt(2, false).
 */
public class PlaylistEditAdapter extends BasePlaylistEditAdapter {
    /**
     * The selection is a List here, so membership checks and removals use List equality on the
     * shared list.
     */
    public PlaylistEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper touchHelper, List playlists, List selectedPlaylists) {
        super(activity, recyclerView, touchHelper, playlists, selectedPlaylists);
    }

    @Override
    protected void loadCover(ImageView view, MusicSet set, int position) {
        // The position argument is not used, so the cover depends only on the set.
        ImageLoader.loadMusicSetImage(view, set, DefaultArtProvider.getDefaultArt(2, false));
    }
}
