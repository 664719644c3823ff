/*
 * Shows the playing song's lyrics in a LyricView inside a ViewFlipper. The flipper switches
 * children as lyric loading reports its state, and clicks on the error icon or text open a lyric
 * search dialog. initView binds the views, reads the auto-scroll preference and applies a set of
 * lyric settings, then pulls the current play state and song from PlayerManager. After that, the
 * base-class callbacks for song, play state, position and events keep the view in step.
 * updateAutoScroll combines four flags into the view's auto-scroll switch, and the flipper index
 * is kept across recreation through the saved instance state.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import ui.base.BaseFragment;
import app.common.MusicPreferences;
import app.dialog.LyricSettingDialog;
import app.dialog.MusicLyricSearchDialog;

import listener.SingleClickListener;

import app.lyric.LyricRepository;
import app.lyric.model.LyricInfo;
import event.MusicEvent;
import lyric.PlayStateManager;

import util.ClickUtil;
import util.ObjectUtil;
import util.ToastUtil;

import media.music.musicplayer.mp3player.R;

import player.PlayerManager;

import event.LyricSettings;

public class LyricFragment extends BaseFragment {
    private Music music;
    private LyricView lyricView;
    private ViewFlipper flipper;
    /**
     * Holds the boolean returned by LyricSettingDialog.updateTimestampError for the most recent
     * lyric line change.
     */
    public boolean lyricTouched;
    /**
     * File path of the song from the last onMusicChanged call; together with the song equality
     * check, it decides whether the flipper is reset to child 0.
     */
    private String lastMusicPath;

    private boolean lyricVisible;
    /**
     * The saved preference only, not the effective state; the view gets the combined value from
     * updateAutoScroll.
     */
    private boolean autoScroll;
    private boolean playing;

    /**
     * Auto scroll is resumed AND lyricVisible AND the saved preference AND playing. Each
     * setter below re-runs this so a change to any one flag takes effect at once. Before the view
     * exists, only the flags are stored.
     */
    private void updateAutoScroll() {
        boolean autoScroll = this.resumed && lyricVisible && this.autoScroll && playing;
        if (lyricView != null)
            lyricView.setAutoScroll(autoScroll);
    }

    private void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        updateAutoScroll();
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        updateAutoScroll();
    }

    private void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateAutoScroll();
    }

    /**
     * Passed to LyricRepository.loadLyric so the flipper follows the load: timed or plain-text
     * lyrics show child 0, loading shows child 2, and any other state shows child 1.
     */
    private final PlayStateManager.PlayStateListener playStateListener = new PlayStateManager.PlayStateListener() {
        @Override
        public void onStateChanged(int state) {
            if (state == LyricInfo.TYPE_TIMED || state == LyricInfo.TYPE_TEXT) {
                flipper.setDisplayedChild(0);
            } else if (state == LyricInfo.TYPE_LOADING) {
                flipper.setDisplayedChild(2);
            } else {
                flipper.setDisplayedChild(1);
            }
        }
    };

    @Override
    public void onMusicChanged(Music music) {
        // Resets to child 0 when a different song arrives, or when the same song now has a
        // different file path than on the last call.
        if (!ObjectUtil.isEqual(music, this.music) || !ObjectUtil.isEqual(music.getFilePath(), lastMusicPath)) {
            flipper.setDisplayedChild(0);
        }

        // Recorded before loading so the next call compares against this song's path.
        lastMusicPath = music.getFilePath();
        LyricRepository.loadLyric(lyricView, music, playStateListener);

        // Offset and time are reset only for a different song object, so a repeated call for the
        // same song keeps its position; the time stays at 0 until the next onPositionChanged.
        if (lyricView != null && !ObjectUtil.isEqual(music, this.music)) {
            lyricView.setTimeOffset(music.getLyricOffset());
            lyricView.setCurrentTime(0L);
        }
        this.music = music;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_play_fragment_lrc;
    }

    @Override
    public void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Cleared so the first onMusicChanged after the view is built has no earlier path to
        // compare against.
        lastMusicPath = null;
        flipper = view.findViewById(R.id.lyric_flipper);
        // Both error views behave alike: a song with id -1 shows the no_music_enqueue toast,
        // otherwise the search dialog opens when ClickUtil allows; the host activity must be a
        // BaseActivity.
        flipper.findViewById(R.id.lyric_error_icon).setOnClickListener(v -> {
            if (music != null && music.getId() == -1) {
                ToastUtil.show(activity, R.string.no_music_enqueue);
                return;
            }
            if (ClickUtil.canClick())
                MusicLyricSearchDialog.newInstance(music).show(((BaseActivity) activity).getSupportFragmentManager(), null);
        });
        flipper.findViewById(R.id.lyric_error_text).setOnClickListener(v -> {
            if (music != null && music.getId() == -1) {
                ToastUtil.show(activity, R.string.no_music_enqueue);
                return;
            }
            if (ClickUtil.canClick())
                MusicLyricSearchDialog.newInstance(music).show(((BaseActivity) activity).getSupportFragmentManager(), null);
        });
        lyricView = view.findViewById(R.id.music_play_lrc);
        lyricView.setOnLyricTextChangeListener(line -> lyricTouched = LyricSettingDialog.updateTimestampError((BaseActivity) activity, line));
        lyricView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // The panel toggles only when the lyric view reports it was touched; the host must
                // be a MusicPlayActivity.
                if (lyricView.isTouched())
                    ((MusicPlayActivity) activity).toggleLyricPanel();
            }
        });
        // Stored directly rather than through setAutoScroll; the view receives the combined value
        // when onPlayStateChanged below calls setPlaying.
        autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
        flipper.setDisplayedChild(bundle != null ? bundle.getInt("LyricFlipperIndex", 0) : 0);
        applyLyricSettings(new LyricSettings(true, true, false, true, true));
        // The play state is pulled first, so auto-scroll is already settled when the song and its
        // lyrics are loaded on the next line.
        onPlayStateChanged(PlayerManager.getInstance().isPlaying());
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
    }

    /**
     * Each flag in the LyricSettings chooses which preference is re-read and pushed into the view
     * (align defaults to 1, style to 0, auto-scroll to false). Nothing happens before the view
     * exists.
     */
    public void applyLyricSettings(LyricSettings lyricSettings) {
        if (lyricView != null) {
            if (lyricSettings.hasTextSize()) {
                lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            }
            if (lyricSettings.hasTextColor()) {
                lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
                lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            }
            if (lyricSettings.hasAutoScroll()) {
                setAutoScroll(MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
            }
            if (lyricSettings.hasAlign()) {
                int mAlign = MusicPreferences.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(mAlign);
            }
            if (lyricSettings.hasStyle()) {
                int mStyle = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(mStyle);
            }
        }

    }

    /**
     * lyricVisible is changed only here and starts false, so auto-scroll stays off until a caller
     * passes true.
     */
    public void setLyricVisible(boolean lyricVisible) {
        this.lyricVisible = lyricVisible;
        updateAutoScroll();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        super.onPlayStateChanged(playing);
        setPlaying(playing);
    }

    @Override
    public void onPause() {
        super.onPause();
        setResumed(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the lyric to the player's progress before auto-scroll is allowed again.
        onPositionChanged(PlayerManager.getInstance().getProgress());
        setResumed(true);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in initView under the same key.
        bundle.putInt("LyricFlipperIndex", flipper.getDisplayedChild());
    }

    @Override
    public void onEvent(Object obj) {
        super.onEvent(obj);
        // A LyricSettings event re-applies the chosen settings. A MusicEvent for the current song
        // only updates its time offset, without resetting the current time.
        if (obj instanceof LyricSettings) {
            applyLyricSettings((LyricSettings) obj);
        } else if (obj instanceof MusicEvent) {
            Music music = ((MusicEvent) obj).getMusic();
            if (ObjectUtil.isEqual(music, this.music) && lyricView != null) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    @Override
    public void onPositionChanged(int position) {
        if (lyricView != null) {
            lyricView.setCurrentTime(position);
        }
    }
}
