package duplicate;

import com.prisario.music.entity.Music;

/**
 * The selection of the duplicate-songs list, kept by its host.
 */
public interface DuplicateListener {

    boolean isSelected(Music music);

    void setSelected(Music music, boolean selected);
}
