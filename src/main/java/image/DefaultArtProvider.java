package image;

import media.music.musicplayer.mp3player.R;

/**
 * Picks the picture shown while a song or set has no artwork of its own.
 */
public final class DefaultArtProvider {

    private DefaultArtProvider() {
    }

    /**
     * The default artwork for a set id or a list type; large is for headers and grids.
     */
    public static int getDefaultArt(int setIdOrType, boolean large) {
        if (large) {
            return R.drawable.th_album_large;
        }
        // Folders (-6) show a folder; everything else a note.
        return setIdOrType == -6 ? R.drawable.vector_menu_switch_folder : R.drawable.vector_default_music;
    }

    /** The default artwork of a folder on the given kind of storage. */
    public static int getFolderArtRes(int storageType) {
        return R.drawable.vector_menu_switch_folder;
    }
}
