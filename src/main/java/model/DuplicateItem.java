/*
 * Holds one song, the list of songs that duplicate it, and whether its group is shown open; the
 * children are read by position and by count.
 */
package model;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the duplicate-songs list: one song and the songs that duplicate it.
 */
public class DuplicateItem {

    private final Music music;
    private final List<Music> children;
    private boolean expanded;

    public DuplicateItem(Music music, List<Music> children) {
        this.music = music;
        // A null list becomes an empty one, so getChildCount gives 0; a given list is kept as
        // passed, not copied.
        this.children = children == null ? new ArrayList<>() : children;
    }

    public Music getMusic() {
        return music;
    }

    public Music getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
