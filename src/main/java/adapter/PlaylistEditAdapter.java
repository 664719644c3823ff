package adapter;

import android.widget.ImageView;

import a7.DefaultArtProvider;
import a7.ImageLoader;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.List;

/**
 * Loads each cover with ImageLoader, passing the drawable from
 * DefaultArtProvider.getDefaultCover(2, false).
 */
public class PlaylistEditAdapter extends BasePlaylistEditAdapter {
    public PlaylistEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper touchHelper, List playlists, List selectedPlaylists) {
        super(activity, recyclerView, touchHelper, playlists, selectedPlaylists);
    }

    @Override
    protected void loadCover(ImageView view, MusicSet set, int position) {
        ImageLoader.loadMusicSetCover(view, set, DefaultArtProvider.getDefaultCover(2, false));
    }
}
