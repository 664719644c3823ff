package app.lyric.model;

import com.prisario.music.entity.Music;

/**
 * What a lyric lookup found for a song: the type, the text and the file it came from.
 */
public class LyricInfo {
    /** Lyric text without times. */
    public static final int TYPE_TEXT = 0;
    /** Nothing was found (the lyric page shows its "search" prompt, child 1). */
    public static final int TYPE_NOT_FOUND = 1;
    /** The lookup is running (the lyric page shows child 2). */
    public static final int TYPE_LOADING = 2;
    /** The user chose no lyric for the song. */
    public static final int TYPE_DISABLED = 3;
    /** Lyric with time tags. */
    public static final int TYPE_TIMED = 5;

    private final Music music;
    private final int type;
    private final String content;
    private final String path;

    public LyricInfo(Music music, int type, String content, String path) {
        this.music = music;
        this.type = type;
        this.content = content;
        this.path = path;
    }

    public Music getMusic() {
        return music;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    /**
     * The lyric file, or the song's file for lyrics embedded in its tags; null when none.
     */
    public String getPath() {
        return path;
    }
}
