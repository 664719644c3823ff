package util;

import com.prisario.music.entity.Music;

/**
 * Changes a song in place; returns whether anything changed.
 */
public interface SongsCallback {

    boolean apply(Music music);
}
