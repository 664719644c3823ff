package folder;

/**
 * A folder of the directory tree: the songs right in it and the entries (songs and sub-folders)
 * it holds.
 */
public class FolderInfo {

    private final String path;
    private int musicCount;
    private int itemCount;

    public FolderInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
