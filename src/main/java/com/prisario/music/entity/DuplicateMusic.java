/*
 * Music entry that keeps its own identity among copies of the same song: two entries are equal
 * only when both their music id and their sequence id match.
 */
package com.prisario.music.entity;

public class DuplicateMusic extends Music {
    public DuplicateMusic(Music music) {
        // copyTo does not copy sequenceId, so it is set separately here.
        music.copyTo(this);
        setSequenceId(music.getSequenceId());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // super.equals checks the class and the music id, so the test below adds the sequence id.
        if (!super.equals(obj)) {
            return false;
        }
        DuplicateMusic duplicateMusic = (DuplicateMusic) obj;
        if (getId() == duplicateMusic.getId() && getSequenceId() == duplicateMusic.getSequenceId()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: id 5 and sequence 2 give ((5*31)+5)*31+2 = 4962, since super.hashCode is the
        // music id.
        return (((super.hashCode() * 31) + getId()) * 31) + getSequenceId();
    }
}
