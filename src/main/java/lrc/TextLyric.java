package lrc;

/**
 * Plain text in the lyric view (a message such as "no lyrics", or lyrics without times), one
 * untimed line per text line.
 */
public class TextLyric extends Lyric {

    public TextLyric(String text) {
        if (text != null && !text.isEmpty()) {
            for (String line : text.split("\\r?\\n")) {
                lines.add(new LyricLine(-1, line));
            }
        }
    }
}
