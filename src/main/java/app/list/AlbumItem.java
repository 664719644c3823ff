package app.list;

import com.prisario.music.entity.MusicSet;

/**
 * A set row (album, artist, folder or playlist) of the library list.
 */
public class AlbumItem extends ItemData {

    private final MusicSet musicSet;

    public AlbumItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public String getSearchText() {
        return musicSet.getName();
    }
}
