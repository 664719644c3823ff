/*
 * Drives a compact control bar made of a looping pager with one page per queued track (cover,
 * title and artist line), a read-only progress bar, and play/pause, next and queue buttons.
 * initView wires the views and then calls refreshQueue, which copies PlayerManager's queue into
 * musicList. The adapter reads its page count and contents directly from that list. Player
 * callbacks and the events handled in onEvent keep the list, pages and progress bar in step. A
 * user swipe plays the swiped-to track, while track changes from elsewhere move the pager through
 * a posted runnable.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import ui.base.BaseFragment;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopPagerAdapter.LoopPagerHolder;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import image.ImageLoader;
import skin.Theme;
import util.DrawableUtil;
import media.music.musicplayer.mp3player.R;
import app.common.MusicPreferences;
import player.MusicUtil;
import player.PlayerManager;
import app.event.MusicListChangedEvent;
import event.SwipeEnabledEvent;

import java.util.ArrayList;
import java.util.List;

public class MainControlFragment2 extends BaseFragment implements View.OnClickListener, LoopViewPager.OnLoopPageChangeListener {
    private LoopViewPager pager;
    private ImageView playPauseView;
    /**
     * After refreshQueue this list is never empty. It holds one default entry when the player
     * has no tracks, and a two-item list is stored twice, as [A, B, A, B].
     */
    private final List musicList = new ArrayList<>();
    /**
     * Display only: initView disables it, and its maximum is set from the current track's
     * duration.
     */
    private SeekBar progressBar;
    private ControlPagerAdapter pagerAdapter;
    /**
     * Last shuffle flag seen, compared in onPlayModeChanged.
     */
    private boolean shuffle;
    /**
     * User setting for changing tracks by swiping; it enables the pager and is one of the three
     * conditions in isSwipeEnabled.
     */
    private boolean swipeEnabled;
    /**
     * Track most recently reported by the player, used to pick the pager page and the holder that
     * gets the playing state; it can be null before any track is known.
     */
    private Music currentMusic;

    /**
     * Because the count and page contents come from the outer musicList, that list must be changed
     * before notifyDataSetChanged is called.
     */
    private class ControlPagerAdapter extends LoopPagerAdapter {
        private LayoutInflater inflater;
        /**
         * Starts from the stored sliding-switch preference and is switched off for good after the
         * first user swipe.
         */
        private boolean loopEnabled;

        ControlPagerAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
            this.loopEnabled = MusicPreferences.getInstance().isSlidingSwitch();
        }

        /**
         * The hint needs the preference, the user's swipe setting and more than one page; with the
         * single default entry getCount() is 1, so the artist name shows instead.
         */
        private boolean isSwipeEnabled() {
            return this.loopEnabled && MainControlFragment2.this.swipeEnabled && getCount() > 1;
        }

        @Override
        public int getCount() {
            return MainControlFragment2.this.musicList.size();
        }

        @Override
        public boolean needsUpdate(LoopPagerHolder loopPagerHolder) {
            // A holder is rebound only when the track now at its position is not equal to the one
            // it last bound.
            ControlPageHolder controlPageHolder = (ControlPageHolder) loopPagerHolder;
            return !((Music) MainControlFragment2.this.musicList.get(loopPagerHolder.getPosition())).equals(controlPageHolder.music);
        }

        @Override
        public void onBindHolder(LoopPagerHolder holder) {
            Music music = (Music) MainControlFragment2.this.musicList.get(holder.getPosition());
            ((ControlPageHolder) holder).bind(music, isSwipeEnabled());
        }

        @Override
        public LoopPagerHolder onCreateHolder(int index) {
            return new ControlPageHolder(this.inflater.inflate(R.layout.item_main_control_pager, null));
        }

        /**
         * Rewrites only the artist line of each existing holder, for swipe-setting changes that
         * leave the tracks unchanged.
         */
        public void refreshHolders() {
            for (LoopPagerHolder controlPageHolder : getHolders()) {
                ((ControlPageHolder) controlPageHolder).updateArtist(isSwipeEnabled());
            }
        }

        public void setLoopEnabled(boolean z) {
            loopEnabled = z;
            refreshHolders();
        }
    }

    private class ControlPageHolder extends LoopPagerHolder implements View.OnClickListener {
        MarqueeTextView artistView;
        ImageView albumView;
        MarqueeTextView titleView;
        Music music;

        /**
         * Marquee scrolling is turned off for both text lines, and a click anywhere on the page
         * opens MusicPlayActivity.
         */
        ControlPageHolder(View view) {
            super(view);
            this.titleView = (MarqueeTextView) view.findViewById(R.id.item_main_control_title);
            this.artistView = (MarqueeTextView) view.findViewById(R.id.item_main_control_artist);
            this.albumView = (ImageView) view.findViewById(R.id.item_main_control_album);
            this.titleView.setHorizontalScrollable(false);
            this.artistView.setHorizontalScrollable(false);
            view.setOnClickListener(this);
        }

        /**
         * showSwipeHint chooses whether the artist line shows the swipe hint instead of the artist.
         */
        void bind(Music music, boolean showSwipeHint) {
            this.music = music;
            ImageLoader.loadMusicCover(this.albumView, music, R.drawable.vector_default_music);
            this.titleView.setText(music.getTitle());
            // While swiping is possible, the artist line shows the swipe hint instead
            if (showSwipeHint) {
                this.artistView.setText(R.string.sliding_to_swtich);
            } else {
                this.artistView.setText(music.getArtist());
            }
            setPlaying(PlayerManager.getInstance().isPlaying());
        }

        void setPlaying(boolean playing) {
        }

        void updateArtist(boolean showSwipeHint) {
            if (showSwipeHint) {
                this.artistView.setText(R.string.sliding_to_swtich);
                return;
            }
            // Before the first bind the holder has no track, so a fixed placeholder text is shown.
            this.artistView.setText(this.music != null ? this.music.getArtist() : "Artist");
        }

        @Override
        public void onClick(View view) {
            AndroidUtil.start(MainControlFragment2.this.activity, MusicPlayActivity.class);
        }
    }

    /**
     * A single instance is kept so scrollToCurrent can remove a pending run before posting it
     * again.
     */
    private Runnable scrollToCurrentRunnable;

    public MainControlFragment2() {
        // Moves the pager to the current track, falling back to its position in the local list
        scrollToCurrentRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: queue [A, B] is stored as [A, B, A, B]; with player index 1 the entry
                // is B, so if currentMusic is B the index is kept, otherwise the first position
                // holding currentMusic is used.
                int index = PlayerManager.getInstance().getCurrentIndex();
                int i = index;
                if (index >= 0 && index < MainControlFragment2.this.musicList.size()) {
                    if (!((Music) MainControlFragment2.this.musicList.get(index)).equals(MainControlFragment2.this.currentMusic)) {
                        i = MainControlFragment2.this.musicList.indexOf(MainControlFragment2.this.currentMusic);
                    }
                }
                MainControlFragment2.this.pager.setCurrentItem(i, false);
            }
        };
    }

    public static MainControlFragment2 newInstance() {
        MainControlFragment2 mainControlFragment = new MainControlFragment2();
        mainControlFragment.setArguments(new Bundle());
        return mainControlFragment;
    }

    private void scrollToCurrent() {
        // Removing any pending run first means a quick series of calls scrolls only once, using
        // the state at the time it runs.
        pager.removeCallbacks(scrollToCurrentRunnable);
        pager.post(scrollToCurrentRunnable);
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored, leaving the previous track, progress maximum and pages as they
        // were.
        if (music != null) {
            currentMusic = music;
            progressBar.setMax((int) music.getDuration());
            scrollToCurrent();
            // Every live holder is rebound to the entry at its position, so titles, covers and the
            // hint match the new state.
            for (LoopPagerHolder controlPageHolder : pagerAdapter.getHolders()) {
                ((ControlPageHolder) controlPageHolder).bind((Music) musicList.get(controlPageHolder.getPosition()), pagerAdapter.isSwipeEnabled());
            }
        }
    }

    @Override
    public void refreshQueue() {
        // The list is rebuilt in place because the adapter holds no copy and reads it directly.
        musicList.clear();
        musicList.addAll(PlayerManager.getInstance().getQueue(true));
        if (musicList.isEmpty()) {
            // Keeps the count at one or more, so the pager always has a page to show.
            musicList.add(Music.createDefault());
        } else if (musicList.size() == 2) {
            // Duplicate a two-item list so the looping pager has enough pages
            for (int i = 0; i < 2; i++) {
                musicList.add(musicList.get(i));
            }
        }
        // Without an adapter only the list is filled; initView creates the adapter before its own
        // refreshQueue call, so that call does the pager update.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            scrollToCurrent();
            // Re-reads the player's progress so the bar matches after the rebuild.
            onPositionChanged(PlayerManager.getInstance().getProgress());
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object obj, View view) {
        // The "seekbar" key is reported as handled even when the view is not a SeekBar, so it
        // never reaches the base class; the new drawable goes on progressBar, and its first value
        // depends on theme.isLightText().
        if ("seekbar".equals(obj)) {
            if (view instanceof SeekBar) {
                progressBar.setProgressDrawable(DrawableUtil.createProgressDrawable(theme.isLightText() ? 436207616 : 452984831, theme.getColor(), 0));
            }
            return true;
        } else if (super.applyThemeToView(theme, obj, view)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    public void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Defaults to true when the preference has never been stored.
        swipeEnabled = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        currentMusic = PlayerManager.getInstance().getCurrentMusic();
        // onPlayModeChanged reloads the list only when the shuffle flag flips.
        shuffle = PlayerManager.getInstance().getPlayMode().isShuffle();
        progressBar = (SeekBar) view.findViewById(R.id.main_music_progress);
        progressBar.setEnabled(false);
        if (currentMusic != null) {
            progressBar.setMax((int) currentMusic.getDuration());
        }
        playPauseView = (ImageView) view.findViewById(R.id.main_control_play_pause);
        pager = (LoopViewPager) view.findViewById(R.id.main_control_pager);
        pagerAdapter = new ControlPagerAdapter(layoutInflater);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        pager.setEnabled(swipeEnabled);
        playPauseView.setOnClickListener(this);
        view.findViewById(R.id.main_control_next).setOnClickListener(this);
        view.findViewById(R.id.main_control_list).setOnClickListener(this);
        // onPlayStateChanged walks the adapter's holders, so it must run after the adapter is created.
        // refreshQueue comes last so its notify and pager move act on the attached adapter.
        onPlayStateChanged(PlayerManager.getInstance().isPlaying());
        refreshQueue();
    }

    @Override
    public void onPageSelected(int position, boolean byUser) {
        // Only selections flagged as made by the user change playback.
        if (byUser) {
            // The first user swipe turns the swipe hint off for good
            if (pagerAdapter.loopEnabled) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                pagerAdapter.setLoopEnabled(false);
            }
            // The page's track is looked up in the live queue, so with the doubled list page 3
            // holds B and resolves to B's queue index 1.
            PlayerManager.getInstance().playAt(null, MusicUtil.indexOf(PlayerManager.getInstance().getQueue(true), (Music) musicList.get(position)));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // Only holders bound to currentMusic receive the new state.
        playPauseView.setSelected(playing);
        for (LoopPagerHolder loopPagerHolder : pagerAdapter.getHolders()) {
            ControlPageHolder controlPageHolder = (ControlPageHolder) loopPagerHolder;
            if (currentMusic != null && currentMusic.equals(controlPageHolder.music)) {
                controlPageHolder.setPlaying(playing);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_control_list:
                ActivityPlayQueue.start(activity, true);
                return;
            case R.id.main_control_next:
                PlayerManager.getInstance().next();
                return;
            case R.id.main_control_play_pause:
                PlayerManager.getInstance().playPause();
                return;
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar is synced again from the player's progress every time the fragment resumes.
        onPositionChanged(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void onEvent(Object obj) {
        super.onEvent(obj);
        // A queue change rebuilds the list; a swipe-setting change enables or disables the pager
        // and rewrites the artist lines, and the pager check skips that when the views do not
        // exist yet.
        if (obj instanceof MusicListChangedEvent) {
            refreshQueue();
        } else if (obj instanceof SwipeEnabledEvent) {
            swipeEnabled = ((SwipeEnabledEvent) obj).isEnabled();
            if (pager != null) {
                pager.setEnabled(swipeEnabled);
                pagerAdapter.refreshHolders();
            }
        }
    }

    @Override
    public void onPlayModeChanged() {
        boolean newShuffle = PlayerManager.getInstance().getPlayMode().isShuffle();
        // Other play-mode changes leave the list unchanged.
        if (shuffle != newShuffle) {
            shuffle = newShuffle;
            refreshQueue();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        progressBar.setProgress(position);
        // With no track, or one whose id is -1, the bar shows 0 of 100 whatever position was
        // passed.
        if (currentMusic == null || currentMusic.getId() == -1) {
            progressBar.setProgress(0);
            progressBar.setMax(100);
        }
    }
}
