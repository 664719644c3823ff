package lrc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A lyric as LyricView shows it (through setLyric(Lyric)): its lines in order, timed or not. A
 * timed lyric tells which line belongs to a play position.
 */
public class Lyric {
    protected final List<LyricLine> lines = new ArrayList<>();
    private boolean emphasis;

    public Lyric() {
    }

    public Lyric(List<LyricLine> lines) {
        this.lines.addAll(lines);
    }

    public List<LyricLine> getLines() {
        return Collections.unmodifiableList(lines);
    }

    public int size() {
        return lines.size();
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    /**
     * Whether the lines carry times (the view scrolls with playback then).
     */
    public boolean isTimed() {
        return !lines.isEmpty() && lines.get(0).getTime() >= 0;
    }

    /**
     * Index of the line sung at the position (milliseconds), -1 before the first line or when
     * untimed.
     */
    public int getLineIndex(long position) {
        if (!isTimed()) {
            return -1;
        }
        int low = 0;
        int high = lines.size() - 1;
        int found = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (lines.get(mid).getTime() <= position) {
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return found;
    }

    /**
     * Text of the line at the position, "" when none.
     */
    public String getLineText(long position) {
        int index = getLineIndex(position);
        return index < 0 ? "" : lines.get(index).getText();
    }

    /**
     * Whether the text is a message to stand out (drawn like the current line).
     */
    public boolean isEmphasis() {
        return emphasis;
    }

    public void setEmphasis(boolean emphasis) {
        this.emphasis = emphasis;
    }
}
