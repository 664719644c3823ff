/*
 * Looks up a song's lyric in a fixed order and wraps the result in a LyricInfo. load asks the
 * listener first, reports loading on the calling thread, runs find on one background thread and
 * posts the result to the main thread; find can also be called directly. The sources flags choose
 * which of the file, tag and server steps run, always in that order, and the first non-blank text
 * wins. A song marked NONE is reported disabled before any source is tried.
 */
package app.lyric.loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.lyric.LyricListener;
import app.lyric.LyricSearchRequest;
import app.lyric.model.LyricInfo;
import com.lb.library.ApplicationHolder;
import lrc.LrcParser;
import searchserver.LyricSearchServer;

/**
 * Finds a song's lyric in the background. Sources (the flags): 1 the lyric file chosen for the
 * song or an .lrc/.txt file of the same name beside it, 2 lyrics in the song's tags, 4 the lyric
 * search server (its best match for the song's title; see LyricSearchServer).
 */
public class LyricLoader {
    /**
     * Bit flags combined with OR, e.g. SOURCE_FILE | SOURCE_TAG is 3 and skips the server.
     */
    public static final int SOURCE_FILE = 1;
    public static final int SOURCE_TAG = 2;
    public static final int SOURCE_ONLINE = 4;

    /**
     * Marks a song whose lyric the user switched off.
     */
    public static final String NONE = "NONE";

    private static LyricLoader instance;

    /**
     * One thread, so lookups run one at a time in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LyricLoader() {
        // Turns off the tag library's logging once, when the single instance is made.
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    public static synchronized LyricLoader getInstance() {
        if (instance == null) {
            instance = new LyricLoader();
        }
        return instance;
    }

    public void load(final LyricSearchRequest request, final int sources, final LyricListener listener) {
        if (!listener.canSearch(request)) {
            return;
        }
        listener.onLyricLoading(request);
        executor.execute(() -> {
            final LyricInfo info = find(request.getMusic(), sources);
            handler.post(() -> listener.onLyricLoaded(request, info));
        });
    }

    /**
     * Looks the lyric up now, on the calling thread.
     */
    public LyricInfo find(Music music, int sources) {
        // A missing song or one with id -1 ends the lookup as not found.
        if (music == null || music.getId() == -1) {
            return new LyricInfo(music, LyricInfo.TYPE_NOT_FOUND, null, null);
        }
        String chosen = music.getFilePath();
        // The disabled mark is checked by prefix and before the sources, so it holds even when all
        // flags are set.
        if (chosen != null && chosen.startsWith(NONE)) {
            return new LyricInfo(music, LyricInfo.TYPE_DISABLED, null, null);
        }
        if ((sources & SOURCE_FILE) != 0) {
            if (!TextUtils.isEmpty(chosen) && new File(chosen).isFile()) {
                LyricInfo info = fromFile(music, chosen);
                if (info != null) {
                    return info;
                }
            }
            String path = music.getPath();
            if (!TextUtils.isEmpty(path)) {
                int dot = path.lastIndexOf('.');
                // The dot only counts when it comes after the last slash: /music/a.mp3 gives
                // /music/a, while /music/a.b/song stays whole and gets the extension added.
                String base = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
                // Candidates are tried in this order, and an empty or blank file moves on to the
                // next one.
                for (String extension : new String[]{".lrc", ".LRC", ".txt"}) {
                    File file = new File(base + extension);
                    if (file.isFile()) {
                        LyricInfo info = fromFile(music, file.getAbsolutePath());
                        if (info != null) {
                            return info;
                        }
                    }
                }
            }
        }
        if ((sources & SOURCE_TAG) != 0) {
            String text = readTagLyric(music.getPath());
            if (!TextUtils.isEmpty(text)) {
                // The text is kept with the song's own path, since it came from that file's tags.
                return new LyricInfo(music, LrcParser.isTimed(text) ? LyricInfo.TYPE_TIMED : LyricInfo.TYPE_TEXT,
                        text, music.getPath());
            }
        }
        if ((sources & SOURCE_ONLINE) != 0) {
            List<File> found = LyricSearchServer.search(ApplicationHolder.getInstance().getContext(), music.getTitle());
            // Only the server's first file is used; if it is blank the lookup ends as not found.
            LyricInfo info = found.isEmpty() ? null : fromFile(music, found.get(0).getAbsolutePath());
            if (info != null) {
                return info;
            }
        }
        return new LyricInfo(music, LyricInfo.TYPE_NOT_FOUND, null, null);
    }

    private static LyricInfo fromFile(Music music, String path) {
        String text = readText(new File(path));
        // Null here lets the callers go on to the next candidate instead of returning empty text.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return new LyricInfo(music, LrcParser.isTimed(text) ? LyricInfo.TYPE_TIMED : LyricInfo.TYPE_TEXT, text, path);
    }

    /**
     * The file's text, UTF-8 (a byte-order mark is dropped); null when unreadable.
     */
    public static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            // Only one leading mark is dropped, so parsing sees the text from its first real
            // character.
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } catch (IOException e) {
            return null;
        }
    }

    private static String readTagLyric(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        // Any failure reading or parsing the tags gives null, which find treats as no tag lyric.
        try {
            AudioFile audioFile = AudioFileIO.read(new File(path));
            Tag tag = audioFile.getTag();
            return tag == null ? null : tag.getFirst(FieldKey.LYRICS);
        } catch (Exception e) {
            return null;
        }
    }
}
