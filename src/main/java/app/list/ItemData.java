package app.list;

/**
 * A row of the sectioned library list: a section (MusicSetItem), a song (SongItem) or a set
 * (AlbumItem).
 */
public abstract class ItemData {

    public boolean isMusicItem() {
        return false;
    }

    /**
     * The text a search is matched against.
     */
    public String getSearchText() {
        return null;
    }
}
