package app.lyric.task;

/**
 * The result of one request item that worked; getData() is the item (a LyricRequestItem or the
 * lyric file handled).
 */
public class LyricResult {
    private final Object data;

    public LyricResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
