package lyric;

import android.content.Context;

import com.prisario.music.model.lrc.view.LyricView;

import java.util.Map;
import java.util.WeakHashMap;

import app.lyric.LyricListener;
import app.lyric.LyricSearchRequest;
import app.lyric.model.LyricInfo;
import lrc.Lyric;
import lrc.LrcParser;
import lrc.TextLyric;
import media.music.musicplayer.mp3player.R;

/**
 * Puts the result of a lyric lookup into one LyricView. Only the latest lookup for a view is
 * shown; subclasses may build the shown lyric differently ({@link #createLyric}).
 */
public class PlayStateManager implements LyricListener {

    /**
     * Told the lookup state (a LyricInfo type: loading, found, not found ...).
     */
    public interface PlayStateListener {
        void onStateChanged(int state);
    }

    private static final Map<LyricView, LyricSearchRequest> latest = new WeakHashMap<>();

    private final LyricView lyricView;
    private PlayStateListener stateListener;

    public PlayStateManager(LyricView lyricView) {
        this.lyricView = lyricView;
    }

    public void setPlayStateListener(PlayStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public boolean isAttachedTo(Context context) {
        return lyricView != null && lyricView.getContext() == context;
    }

    @Override
    public boolean canSearch(LyricSearchRequest request) {
        if (lyricView == null) {
            return false;
        }
        latest.put(lyricView, request);
        return true;
    }

    @Override
    public void onLyricLoading(LyricSearchRequest request) {
        if (stateListener != null) {
            stateListener.onStateChanged(LyricInfo.TYPE_LOADING);
        }
    }

    @Override
    public void onLyricLoaded(LyricSearchRequest request, LyricInfo info) {
        if (latest.get(lyricView) != request) {
            return;
        }
        lyricView.setLyric(createLyric(lyricView, info));
        if (stateListener != null) {
            stateListener.onStateChanged(info.getType());
        }
    }

    /**
     * The lyric to show for the result: the parsed lyric when one was found, a message
     * otherwise.
     */
    public Lyric createLyric(LyricView lyricView, LyricInfo lyricInfo) {
        switch (lyricInfo.getType()) {
            case LyricInfo.TYPE_TIMED:
            case LyricInfo.TYPE_TEXT:
                return buildLyric(lyricView, lyricInfo);
            case LyricInfo.TYPE_DISABLED:
                return new TextLyric("");
            default:
                return new TextLyric(lyricView.getResources().getString(R.string.no_lrc_1));
        }
    }

    /**
     * The found lyric, parsed.
     */
    protected Lyric buildLyric(LyricView lyricView, LyricInfo lyricInfo) {
        return LrcParser.parse(lyricInfo.getContent());
    }
}
