/*
 * Lets the user shift the lyric timing of the song now playing, in milliseconds, and shows that
 * shift in the dialog title. The undo click and the two step buttons each pass applyAdjust a
 * callback that edits the Music's offset and reports whether it changed. Only a change redraws the
 * title, posts a MusicEvent and schedules a database write 1.5 s later. onMusicChanged refreshes
 * the title for a new song, and onCreateContentView calls it once so the title starts out right.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import app.base.ThemedDialog;

import com.prisario.music.entity.Music;

import event.MusicEvent;

import skin.Theme;

import widget.FastForwardTouchListener;

import util.DrawableUtil;
import util.SongsCallback;
import util.ToastUtil;
import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

import data.MusicDatabase;

import task.TaskScheduler;

import player.PlayerManager;

public class LyricAdjustDialog extends ThemedDialog
        implements View.OnClickListener, FastForwardTouchListener.FastForwardListener {
    /**
     * Label strings loaded in onCreateContentView; updateOffsetText joins them into the title, so
     * they must be set before it runs with a view present.
     */
    private String progressLabel;
    private String normalLabel;
    private TextView titleView;

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    /** 取当前播放歌曲，应用偏移变更并持久化到数据库，同时通知歌词刷新。 */
    private void applyAdjust(SongsCallback callback) {
        Music music = PlayerManager.getInstance().getCurrentMusic();
        // An invalid song gets only a toast; the callback never sees it, so nothing is changed or
        // stored.
        if (!music.isValid()) {
            ToastUtil.show(activity, R.string.no_music_playing);
            return;
        }
        // The callback edits the Music in place and returns false when it left the offset alone,
        // for example undo on an offset already at 0, which skips the refresh and the write.
        boolean changed = callback.apply(music);
        if (!changed) {
            return;
        }
        updateOffsetText(music.getLyricOffset());
        PlayerManager.getInstance().postEvent(new MusicEvent(music));
        // Id and offset are copied into finals for the delayed task, so the write carries the
        // offset as it was at this call, keyed by the song id.
        final int musicId = music.getId();
        final int offset = music.getLyricOffset();
        TaskScheduler.postDelayed("lyric_offset_" + musicId,
                () -> MusicDatabase.getInstance().updateLyricOffset(musicId, offset), 1500L);
    }

    /**
     * Offsets are milliseconds shown as seconds: 0 shows the normal label, -300 gives "-0.3s"
     * through the number's own sign, and 1500 gets an explicit plus, "+1.5s".
     */
    private void updateOffsetText(int offset) {
        // titleView is null until the content view is built, so song changes before that only skip
        // the text.
        if (titleView != null) {
            if (offset == 0) {
                titleView.setText(progressLabel + " : " + normalLabel);
            } else if (offset < 0) {
                titleView.setText(progressLabel + " : " + offset / 1000f + "s");
            } else {
                titleView.setText(progressLabel + " : +" + offset / 1000f + "s");
            }
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        updateOffsetText(music.getLyricOffset());
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_adjust, null);
        progressLabel = activity.getString(R.string.lrc_progress);
        normalLabel = activity.getString(R.string.lrc_time_normal);
        titleView = view.findViewById(R.id.lyric_adjust_title);
        view.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        view.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        // Both step buttons use a touch listener built with 100 that calls onFastForward; each
        // call moves the offset by 100 ms.
        view.findViewById(R.id.lrc_time_back).setOnTouchListener(new FastForwardTouchListener(100L, this));
        view.findViewById(R.id.lrc_time_forward).setOnTouchListener(new FastForwardTouchListener(100L, this));
        // Labels and titleView are set above, so this fills the title with the current song's
        // offset.
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        return view;
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        if ("dialogLyricButton".equals(tag)) {
            // The lyric buttons are cast to AppCompatTextView; index 1 of getCompoundDrawables is
            // the top drawable, which gets the text colour tint.
            TextView tv = (AppCompatTextView) view;
            DrawableCompat.setTint(tv.getCompoundDrawables()[1], theme.getTextColor());
            tv.setTextColor(theme.getTextColor());
            ViewUtils.setBackground(tv, DrawableUtil.createStateDrawable(Color.TRANSPARENT, theme.getBackgroundColor()));
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTextColor(theme.getTextColor());
                ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(Color.TRANSPARENT, theme.getBackgroundColor()));
            }
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lrc_time_undo) {
            // 恢复原始
            applyAdjust(item -> {
                Music music = (Music) item;
                // Undo reports a change only when there was an offset to clear.
                if (music.getLyricOffset() != 0) {
                    music.setLyricOffset(0);
                    return true;
                }
                return false;
            });
        } else if (v.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public void onFastForward(View view) {
        if (view.getId() == R.id.lrc_time_back) {
            applyAdjust(item -> {
                Music music = (Music) item;
                music.setLyricOffset(music.getLyricOffset() - 100);
                return true;
            });
        } else if (view.getId() == R.id.lrc_time_forward) {
            applyAdjust(item -> {
                Music music = (Music) item;
                music.setLyricOffset(music.getLyricOffset() + 100);
                return true;
            });
        }
    }

}
