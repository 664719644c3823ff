/*
 * Provides a simplified playback screen with large controls, a seek bar and a looping pager of
 * song titles. reloadData copies the player queue into musicList, which DriveMusicPagerAdapter
 * reads for its page count and bindings. Player callbacks (onMusicChanged, onPlayStateChanged,
 * onPlayModeChanged, onPositionChanged) update the views. initView calls each one once after
 * loading so the screen starts in step with the player. Taps, user swipes and seek-bar drags are
 * sent to PlayerManager. musicList and currentMusic are shared by the adapter, scrollToCurrent and
 * the callbacks.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import skin.Theme;

import util.ColorUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.ObjectUtil;
import util.ViewUtils;
import util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import app.common.ClickFeedback;
import app.common.FileNameValidator;
import app.common.MusicPreferences;

import player.MusicUtil;
import player.PlayerManager;

import mode.PlayMode;

import app.event.MusicListChangedEvent;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, LoopViewPager.OnLoopPageChangeListener {

    /**
     * While the drive-warning preference is set, the reminder screen opens first. Confirming there
     * clears the preference and opens drive mode, so later calls come straight here.
     */
    public static void start(Context context) {
        if (MusicPreferences.getInstance().isDriveWarning()) {
            AndroidUtil.start(context, ActivityDriveRemind.class);
        } else {
            AndroidUtil.start(context, ActivityDriveMode.class);
        }
    }

    private ImageView playPauseView;
    private ImageView driveModeView;
    private ImageView favoriteView;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private DriveMusicPagerAdapter pagerAdapter;
    private Music currentMusic;
    /**
     * Remembers whether the play mode was repeat-one, so onPlayModeChanged reloads the queue only
     * when that status actually flips.
     */
    private boolean playModeFlag;

    /**
     * Mirrors the player queue, padded by reloadData. Page positions index into this list, not
     * into the queue.
     */
    private final List<Music> musicList = new ArrayList<Music>();
    private LoopViewPager musicPager;

    /**
     * Sets the button size and the padding, all given in dp.
     */
    private void setButtonSizeAndPadding(View view, int buttonSize, int left, int top, int right, int bottom) {
        // All sizes arrive in dp and are converted to pixels here. Width and height are set only
        // if layout params already exist, while padding is always applied.
        Context context = view.getContext();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            int size = DensityUtil.dp2px(context, buttonSize);
            layoutParams.width = layoutParams.height = size;
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(DensityUtil.dp2px(context, left), DensityUtil.dp2px(context, top), DensityUtil.dp2px(context, right), DensityUtil.dp2px(context, bottom));
    }

    /**
     * Unlike setButtonSizeAndPadding, the values are already in pixels and are applied as given.
     */
    private void setLandscapeButtonSize(View view, int widthAndHeight, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = widthAndHeight;
            layoutParams.height = widthAndHeight;
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(left, top, right, bottom);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Taken before the first onPlayModeChanged call below, so that call reloads only on a real
        // change.
        playModeFlag = PlayerManager.getInstance().getPlayMode().isRepeatOne();
        playPauseView = rootView.findViewById(R.id.drive_mode_play_pause);
        driveModeView = rootView.findViewById(R.id.drive_mode);
        favoriteView = rootView.findViewById(R.id.drive_mode_favorite);
        favoriteView.setImageDrawable(ColorUtil.createSelectedDrawable(this, new int[]{R.drawable.vector_drive_favorite, R.drawable.vector_drive_favorite_select}));
        progressBar = rootView.findViewById(R.id.drive_mode_progress);
        progressBar.setOnSeekBarChangeListener(this);
        currentTimeView = rootView.findViewById(R.id.drive_mode_curr_time);
        totalTimeView = rootView.findViewById(R.id.drive_mode_total_time);
        rootView.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        rootView.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
        View previousView = rootView.findViewById(R.id.drive_mode_previous);
        previousView.setOnClickListener(this);
        View nextView = rootView.findViewById(R.id.drive_mode_next);
        nextView.setOnClickListener(this);

        // The pager must have its adapter before reloadData runs, because reloadData skips pager
        // updates while pagerAdapter is null.
        musicPager = findViewById(R.id.music_info_pager);
        pagerAdapter = new DriveMusicPagerAdapter(getLayoutInflater());
        musicPager.setAdapter(pagerAdapter);
        musicPager.addOnPageChangeListener(this);

        // Forward and backward buttons are wired only when the "show_forward_backward" preference
        // is true. Otherwise they are hidden and the remaining three buttons are enlarged to fill
        // the row.
        if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView forward = rootView.findViewById(R.id.drive_mode_forward);
            forward.setImageResource(MusicUtil.getForwardIcon());
            forward.setOnClickListener(this);
            ImageView backward = rootView.findViewById(R.id.drive_mode_backward);
            backward.setImageResource(MusicUtil.getBackwardIcon());
            backward.setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
            rootView.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait, all three buttons become 88dp. Previous and next get 24dp padding
                // on each side, and play/pause has none.
                setButtonSizeAndPadding(previousView, 88, 24, 24, 24, 24);
                setButtonSizeAndPadding(playPauseView, 88, 0, 0, 0, 0);
                setButtonSizeAndPadding(nextView, 88, 24, 24, 24, 24);
            } else {
                // In landscape, size and padding come from dimension resources in pixels.
                int sixtyFiveBySize = getResources().getDimensionPixelSize(R.dimen.dirve_buttom_landspace_size);
                int backwardNextPadding = getResources().getDimensionPixelSize(R.dimen.drive_buttom_landspace_padding);
                setLandscapeButtonSize(previousView, sixtyFiveBySize, backwardNextPadding, backwardNextPadding, backwardNextPadding, backwardNextPadding);
                setLandscapeButtonSize(playPauseView, sixtyFiveBySize, 0, 0, 0, 0);
                setLandscapeButtonSize(nextView, sixtyFiveBySize, backwardNextPadding, backwardNextPadding, backwardNextPadding, backwardNextPadding);
            }

            // These tags are set only in the enlarged layout. applyThemeToView gives them a filled
            // ripple background.
            previousView.setTag("previousView");
            nextView.setTag("nextView");

        }

        playPauseView.setOnClickListener(this);
        driveModeView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        // Loads the queue first, then replays the current player state through the callbacks so
        // views match playback.
        reloadData();
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        onPlayStateChanged(PlayerManager.getInstance().isPlaying());
        onPlayModeChanged();
        onPositionChanged(PlayerManager.getInstance().getProgress());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected boolean prepareData(Bundle bundle) {
        WindowUtil.setupWindow(this);
        FileNameValidator.apply(this, true);
        return super.prepareData(bundle);
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        if ("seekBar".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getColor());
            seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(theme.isDark() ? 0x26000000 : 0x80ffffff, theme.getColor(), 20));
            return true;
        } else if ("playPauseButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(theme.getTextColor(), ColorUtils.setAlphaComponent(theme.getTextColor(), 0xcc)));
            return true;
        } else if ("favorite".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(theme.getTextColor(), 0xffff5a5a));
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(0, theme.getRippleColor()));
            return true;
        } else if ("controlButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(0, theme.getRippleColor()));
            return true;
        } else if ("previousView".equals(tag) || "nextView".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(theme.isDark() ? 0x1a000000 : 0x1affffff, theme.getRippleColor()));
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void reloadData() {
        // Rebuilt from scratch on each call from the player's current queue.
        musicList.clear();
        musicList.addAll(PlayerManager.getInstance().getQueue(true));
        // An empty queue gets a single default placeholder, so the pager always has a page.
        if (musicList.isEmpty()) {
            musicList.add(Music.createDefault());
        } else if (musicList.size() == 2) {
            musicList.add(musicList.get(0));
            musicList.add(musicList.get(1));
        }
        // Pager work is skipped until the adapter exists. Otherwise the pager is refreshed,
        // scrolled to the current song and given the current progress.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            scrollToCurrent();
            onPositionChanged(PlayerManager.getInstance().getProgress());
        }
    }

    /**
     * Starts from the player's current index. If that index is in range but the entry there is not
     * currentMusic, it falls back to indexOf(currentMusic). For example, with A, B padded to A, B,
     * A, B, index 1 and B playing keep position 1. An out-of-range index is used unchanged.
     */
    private void scrollToCurrent() {
        int position = PlayerManager.getInstance().getCurrentIndex();
        if (position >= 0 && position < musicList.size() && !musicList.get(position).equals(currentMusic)) {
            position = musicList.indexOf(currentMusic);
        }
        musicPager.setCurrentItem(position, false);
    }

    @Override
    public void onMusicChanged(Music music) {
        // Compared before currentMusic is overwritten, so it tells whether the song actually
        // changed.
        boolean samePath = ObjectUtil.isEqual(currentMusic, music);
        this.currentMusic = music;

        favoriteView.setSelected(music.isFavorite());
        // The progress and elapsed time reset only for a new song. A repeat call for the same song
        // keeps the current position.
        if (!samePath) {
            progressBar.setProgress(0);
            currentTimeView.setText(MusicUtil.formatTime(0L));
        }
        // getDuration() serves as both the total time and the seek bar maximum.
        totalTimeView.setText(MusicUtil.formatTime(music.getDuration()));
        progressBar.setMax((int) music.getDuration());
        // Seeking is disabled for a song whose id is -1.
        progressBar.setEnabled(music.getId() != -1);

        scrollToCurrent();

        // Every live holder is rebound from musicList at its own position, so the pages show the
        // current list after a song change.
        for (LoopPagerAdapter.LoopPagerHolder holder : (List<LoopPagerAdapter.LoopPagerHolder>) pagerAdapter.getHolders()) {
            DriveMusicViewHolder viewHolder = (DriveMusicViewHolder) holder;
            viewHolder.bindMusic(musicList.get(holder.getPosition()));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, boolean byUser) {
        // Only user swipes change playback. The page's song is found in a fresh copy of the queue
        // and played at that index.
        if (byUser) {
            int mPosition = MusicUtil.indexOf(PlayerManager.getInstance().getQueue(true), musicList.get(position));
            PlayerManager.getInstance().playAt(null, mPosition);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playPauseView.setSelected(playing);
    }

    @Override
    public void onPlayModeChanged() {
        PlayMode playMode = PlayerManager.getInstance().getPlayMode();
        driveModeView.setImageResource(PlayMode.getIconRes(playMode));
        boolean repeatOne = playMode.isRepeatOne();
        // Other mode changes only swap the icon. The queue is reloaded only when repeat-one status
        // flips, for example when leaving repeat-one.
        if (playModeFlag != repeatOne) {
            playModeFlag = repeatOne;
            reloadData();
        }
    }

    @Override
    public void onPositionChanged(int progress) {
        currentTimeView.setText(MusicUtil.formatTime(progress));
        // The bar is left alone while pressed, so playback updates do not fight the user's drag.
        // The time text still updates.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_mode_close:
                onBackPressed();
                break;
            case R.id.drive_mode_play_pause:
                PlayerManager.getInstance().playPause();
                break;
            case R.id.drive_mode_previous:
                PlayerManager.getInstance().previous();
                break;
            case R.id.drive_mode_next:
                PlayerManager.getInstance().next();
                break;
            case R.id.drive_mode:
                PlayerManager.getInstance().setPlayMode(PlayMode.nextMode());
                break;
            case R.id.drive_mode_favorite:
                // The click animation plays only when toggleFavorite returns true.
                if (PlayerManager.getInstance().toggleFavorite(currentMusic)) {
                    ClickFeedback.getInstance().animate(v);
                }
                break;
            case R.id.drive_mode_queue:
                ActivityPlayQueue.start(this, true);
                break;
            case R.id.drive_mode_forward:
                PlayerManager.getInstance().seekBy(MusicUtil.getForwardStep(), false);
                break;
            case R.id.drive_mode_backward:
                PlayerManager.getInstance().seekBy(MusicUtil.getBackwardStep(), false);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks on every user-driven change while dragging. Changes made in code are ignored.
        if (fromUser) {
            PlayerManager.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // After the drag ends, the bar and time resync to the player's actual position.
        onPositionChanged(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        // A MusicListChangedEvent rebuilds musicList and the pager.
        if (object instanceof MusicListChangedEvent) {
            reloadData();
        }
    }

    /**
     * Reads the outer activity's musicList directly, so its count and bindings follow each
     * reloadData.
     */
    private class DriveMusicPagerAdapter extends LoopPagerAdapter {
        private LayoutInflater layoutInflater;

        public DriveMusicPagerAdapter(LayoutInflater layoutInflater) {
            this.layoutInflater = layoutInflater;
        }

        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public boolean needsUpdate(LoopPagerHolder holder) {
            // A holder is redrawn only when the song it last bound differs from the list entry now
            // at its position.
            DriveMusicViewHolder viewHolder = (DriveMusicViewHolder) holder;
            Music music = viewHolder.music;
            Music mMusic = musicList.get(holder.getPosition());
            return !mMusic.equals(music);
        }

        @Override
        public void onBindHolder(LoopPagerHolder iHolder) {
            Music mMusic = musicList.get(iHolder.getPosition());
            ((DriveMusicViewHolder) iHolder).bindMusic(mMusic);
        }

        @Override
        public LoopPagerHolder onCreateHolder(int viewType) {
            return new DriveMusicViewHolder(layoutInflater.inflate(R.layout.item_driver_music_info, null));
        }
    }

    private class DriveMusicViewHolder extends LoopPagerAdapter.LoopPagerHolder {
        TextView titleView;
        TextView artistView;
        /**
         * Recorded by bindMusic so needsUpdate can compare it with musicList.
         */
        Music music;

        public DriveMusicViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.drive_mode_title);
            artistView = itemView.findViewById(R.id.drive_mode_artist);
        }

        public void bindMusic(Music music) {
            this.music = music;
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
        }
    }

}
