/*
 * Wraps one Music as a song row of the library list.
 */
package app.list;

import com.prisario.music.entity.Music;

/**
 * A song row of the library list.
 */
public class SongItem extends ItemData {

    private final Music music;

    public SongItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isMusicItem() {
        return true;
    }

    @Override
    public String getSearchText() {
        // Joining with spaces lets one search key match the title, artist or album.
        return music.getTitle() + " " + music.getArtist() + " " + music.getAlbum();
    }
}
