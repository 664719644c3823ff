package util;

import com.prisario.music.entity.Music;

import java.util.List;

/**
 * Takes a loaded song list; returns whether it used it.
 */
public interface SongListConsumer {

    boolean accept(List<Music> musics);
}
