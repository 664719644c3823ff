package lrc;

/**
 * One line of a lyric: its start time in milliseconds (-1 for untimed text) and its text.
 */
public class LyricLine {
    private final long time;
    private final String text;

    public LyricLine(long time, String text) {
        this.time = time;
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
