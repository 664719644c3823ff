package image;

/**
 * What ImageLoader.loadSetCover shows for a set: the artwork found at a path (a folder or a
 * picture), or the set's own artwork, with the set's default picture until it loads.
 */
public class ImageConfig {
    final String path;
    final int defaultArt;

    private ImageConfig(String path, int defaultArt) {
        this.path = path;
        this.defaultArt = defaultArt;
    }

    public static ImageConfig forPath(String path) {
        return new ImageConfig(path, DefaultArtProvider.getDefaultArt(-6, false));
    }

    public static ImageConfig forSet(int setId, boolean grid) {
        return new ImageConfig(null, DefaultArtProvider.getDefaultArt(setId, grid));
    }
}
