/*
 * Drives the lock-screen music player. initView binds the views, wires the click, seek and slide
 * listeners, and then pushes the player's current state through the update callbacks.
 * onMusicChanged refreshes the track text, duration, lyrics, cover and background.
 * onPositionChanged moves the lyrics, progress bar and elapsed-time text. onClick forwards control
 * taps to PlayerManager. While the seek bar is dragged, the drag-dismiss layout is told not to
 * intercept touches, and a completed slide ends the activity.
 */
package com.prisario.music.activity;

import image.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lock.DragDismissLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareSpec;
import com.lb.library.AndroidUtil;

import app.common.ClickFeedback;
import app.common.MusicPreferences;

import app.dialog.LockScreenQueueDialog;

import lyric.LyricController;

import media.music.musicplayer.mp3player.R;

import mode.PlayMode;

import player.PlayerManager;
import player.TimeUtil;

import app.popup.LockQuitPopup;

import skin.Theme;
import theme.ThemeManager;

import util.ClickUtil;
import util.ObjectUtil;
import util.ScreenUtils;
import util.ViewUtils;

public class LockActivity extends BaseLockActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DragDismissLayout.OnSlideCompleteListener {
    /**
     * Ends the activity when a slide completes; initView registers a separate anonymous listener
     * that also hides the slid view before ending.
     */
    @Override
    public void onSlideCompleted(View v) {
        AndroidUtil.end(this);
    }

    private SeekBar progressBar;
    private ImageView playPauseButton;
    private ImageView modeButton;
    private ImageView favouriteButton;
    private TextView timeText;
    private LyricView lyricView;
    private Music currentMusic;
    private ImageView skinImage;
    private TextView titleText, artistText;
    private TextView currTimeText, totalTimeText;
    private TextView dateText;
    private ImageView albumImage;
    private ViewFlipper viewFlipper;
    private LyricView fullLyricView;
    DragDismissLayout dragDismissLayout;

    /**
     * NEW_TASK lets a non-activity context start the screen, and EXCLUDE_FROM_RECENTS keeps it out
     * of the recents list. If the first start throws, the intent is retried from the tracked
     * current activity; if there is none, nothing starts.
     */
    public static void start(Context activity) {
        Intent intent = new Intent(activity, LockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            activity.startActivity(intent);
        } catch (Exception ignored) {
            // Fall back to the top activity when the given context cannot start it
            Context context = com.lb.library.ActivityTracker.getInstance().getCurrentActivity();
            if (context != null) {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the drag-dismiss layout from taking the touch stream while the seek thumb is
        // dragged; onStopTrackingTouch releases it.
        setDisallowIntercept(true);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Views are bound in initView, so until then titleText is null and only the base handling
        // runs.
        if (titleText == null) {
            return;
        }
        // The position is reset to zero only when the track differs from the previous one, so
        // repeated notifications for the same track leave the bar where it is.
        boolean isSame = ObjectUtil.isEqual(music, currentMusic);
        currentMusic = music;
        totalTimeText.setText(TimeUtil.formatTime(music.getDuration()));
        // An invalid track disables seeking, but its title and duration are still shown.
        progressBar.setEnabled(music.isValid());
        // getDuration() is used as both the total-time text and the bar maximum, so bar positions
        // share its units.
        progressBar.setMax((int) music.getDuration());
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        if (!isSame) {
            progressBar.setProgress(0);
            currTimeText.setText(TimeUtil.formatTime(0L));
        }
        if (favouriteButton != null) {
            favouriteButton.setSelected(music.isFavorite());
        }
        BaseLockActivity.bindLyricView(lyricView, music, true);
        BaseLockActivity.bindLyricView(fullLyricView, music, false);
        ImageLoader.loadMusicCover(albumImage, music);
        // A lock_background value of 1, which is also the default when unset, loads a background
        // from the track; any other value falls back to the theme's skin image.
        if (MusicPreferences.getInstance().getInt("lock_background", 1) == 1) {
            ImageLoader.loadBackground(skinImage, music, ThemeManager.getInstance().getTheme().getBackground());
        } else {
            ImageLoader.loadSkin(skinImage, ThemeManager.getInstance().getTheme().getBackground());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user-driven changes seek the player, so progress set from onPositionChanged does
        // not feed back into playback.
        if (fromUser) {
            PlayerManager.getInstance().seekTo(progress, false);
        }
    }

    @Override
    protected int getTimeFormatMode() {
        return MusicPreferences.getInstance().getLockTimeFormat();
    }

    @Override
    public void updateClock(String date, String time) {
        dateText.setText(date);
        timeText.setText(time);
    }


    /**
     * dragDismissLayout stays null until initView binds it.
     */
    public void setDisallowIntercept(boolean disallowIntercept) {
        if (dragDismissLayout != null) {
            dragDismissLayout.setDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        viewFlipper = findViewById(R.id.lock_play_view_flipper);
        viewFlipper.setOnClickListener(this);
        currTimeText = contentView.findViewById(R.id.lock_curr_time);
        totalTimeText = contentView.findViewById(R.id.lock_total_time);
        progressBar = contentView.findViewById(R.id.lock_progress);
        progressBar.setOnSeekBarChangeListener(this);

        albumImage = contentView.findViewById(R.id.lock_play_album);

        skinImage = contentView.findViewById(R.id.lock_play_skin);
        dragDismissLayout = findViewById(R.id.pull);
        // Hides the slid view and then ends the activity.
        dragDismissLayout.setOnSlideCompleteListener(new DragDismissLayout.OnSlideCompleteListener() {
            @Override
            public void onSlideCompleted(View v) {
                v.setVisibility(View.GONE);
                AndroidUtil.end(LockActivity.this);
            }
        });
        timeText = findViewById(R.id.lock_time);
        dateText = findViewById(R.id.lock_date);
        lyricView = findViewById(R.id.lock_play_lrc);
        titleText = findViewById(R.id.lock_play_title);
        playPauseButton = findViewById(R.id.control_play_pause);
        artistText = findViewById(R.id.lock_play_artist);
        modeButton = findViewById(R.id.control_mode);
        favouriteButton = findViewById(R.id.lock_play_favourite);

        playPauseButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);

        fullLyricView = findViewById(R.id.lock_play_lrc_full);
        fullLyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
        fullLyricView.setOnClickListener(this);
        lyricController = new LyricController(this, fullLyricView);

        SquareFrameLayout squareFrameLayout = findViewById(R.id.lock_play_square);
        if (squareFrameLayout != null) {
            int width = ScreenUtils.getScreenWidth(this);
            int height = ScreenUtils.getScreenHeight(this);
            // Shrink the square on screens taller than half their width
            float ratio = width / 2.0f;
            if (height > ratio) {
                // Example: at 1080x1920, ratio is 540, and 1920 > 540 gives min(1, 540/1920) =
                // 0.28125, so the spec is (1, 0.28125).
                squareFrameLayout.setSquare(SquareSpec.create(1, (Math.min(1.0f, ratio / height))));
            }
        }

        contentView.findViewById(R.id.control_previous).setOnClickListener(this);
        contentView.findViewById(R.id.control_next).setOnClickListener(this);
        contentView.findViewById(R.id.lock_more).setOnClickListener(this);
        contentView.findViewById(R.id.lock_play_queue).setOnClickListener(this);

        // Fills the screen from the player's current state once all listeners are set, so it is
        // complete before any change notification arrives.
        onPlayStateChanged(PlayerManager.getInstance().isPlaying());
        onPositionChanged(PlayerManager.getInstance().getProgress());
        onPlayModeChanged();
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Runs after the base handling, so the transparent color replaces whatever background it
        // set.
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // The selected state draws the playing look of the button.
        playPauseButton.setSelected(playing);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_play_pause:
                PlayerManager.getInstance().playPause();
                break;
            case R.id.control_previous:
                PlayerManager.getInstance().previous();
                break;
            case R.id.control_next:
                PlayerManager.getInstance().next();
                break;
            case R.id.control_mode:
                PlayerManager.getInstance().setPlayMode(PlayMode.nextMode());
                break;
            case R.id.lock_play_favourite:
                // The click animation plays only when toggleFavorite returns true; the star's
                // selected state is refreshed elsewhere through onMusicChanged.
                if (PlayerManager.getInstance().toggleFavorite(PlayerManager.getInstance().getCurrentMusic())) {
                    ClickFeedback.getInstance().animate(v);
                }
                break;
            case R.id.lock_more:
                new LockQuitPopup(this).show(v);
                break;
            case R.id.lock_play_lrc_full:
            case R.id.lock_play_view_flipper:
                // Tapping either the flipper or the full lyrics flips between child 0 and child 1
                // (0 becomes 1, and 1 becomes 0); the small lyric line is hidden whenever child 1
                // is shown.
                int v_index = (viewFlipper.getDisplayedChild() + 1) % 2;
                viewFlipper.setDisplayedChild(v_index);
                ViewUtils.setHidden(lyricView, v_index != 0);
                break;
            case R.id.lock_play_queue:
                // The queue dialog opens only when ClickUtil.canClick() returns true.
                if (ClickUtil.canClick()) {
                    LockScreenQueueDialog.newInstance().show(getSupportFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    public void onPlayModeChanged() {
        // modeButton is null until initView binds it, and the icon follows the player's mode
        // rather than a stored value.
        if (modeButton != null) {
            modeButton.setImageResource(PlayMode.getIconRes(PlayerManager.getInstance().getPlayMode()));
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Both lyric views are bound together in initView, so the null check on lyricView covers
        // fullLyricView as well.
        if (lyricView != null) {
            lyricView.setCurrentTime(position);
            fullLyricView.setCurrentTime(position);
        }
        // The bar is not moved while pressed, so the thumb stays under the user's finger; position
        // uses the same units as the duration given to setMax.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(position);
        }
        currTimeText.setText(TimeUtil.formatTime(position));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Lets the drag-dismiss layout intercept touches again, so a slide can dismiss the screen
        // once seeking ends.
        setDisallowIntercept(false);
    }
}
