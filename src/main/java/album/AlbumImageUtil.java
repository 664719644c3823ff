package album;

import android.widget.ImageView;

import image.ImageLoader;

/**
 * Tells real artwork from the default picture in image views filled by ImageLoader.
 */
public final class AlbumImageUtil {

    private AlbumImageUtil() {
    }

    /** True when the view shows artwork that ImageLoader loaded, not the default picture. */
    public static boolean hasImage(ImageView imageView) {
        return imageView != null && imageView.getDrawable() != null && ImageLoader.isArtworkShown(imageView);
    }
}
