/*
 * Runs the compact player bar: a looping pager of queue songs showing cover, title and artist, a
 * display-only progress bar, and play/pause, next and locate buttons. `refreshQueue` copies the
 * player's queue into `queueMusics`, padding it when needed. `syncPager` then moves the pager to
 * the current song after layout. When the user swipes to a page, that page's song is mapped back
 * to its real queue index and played. Player callbacks and events (`MusicListChangedEvent`,
 * `SwipeEnabledEvent`) keep the pages, the progress bar and the artist-line hint in step.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import ui.base.BaseFragment;
import app.common.MusicPreferences;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtil;

import image.ImageLoader;

import skin.Theme;

import util.DrawableUtil;

import player.MusicUtil;
import player.PlayerManager;

import app.event.MusicListChangedEvent;
import event.SwipeEnabledEvent;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class QueueControlFragment extends BaseFragment
        implements View.OnClickListener, LoopViewPager.OnLoopPageChangeListener {
    private SeekBar progressBar;
    private LoopViewPager controlPager;
    private ImageView playPauseButton;
    private ControlPagerAdapter pagerAdapter;
    private boolean shuffleFlag;
    private boolean swipeEnabled;
    private Music currentMusic;
    /**
     * The pager's backing list may hold a placeholder song or doubled entries, so page positions
     * are not always queue positions.
     */
    private final List queueMusics = new ArrayList<>();
    /**
     * The player's index is trusted only if the page there holds `currentMusic`. Otherwise the
     * song's first page is used. An index outside the list is passed to the pager unchanged.
     */
    private Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            int index = PlayerManager.getInstance().getCurrentIndex();
            if (index >= 0 && index < queueMusics.size() && !queueMusics.get(index).equals(currentMusic)) {
                index = queueMusics.indexOf(currentMusic);
            }
            controlPager.setCurrentItem(index, false);
        }
    };

    public static QueueControlFragment newInstance() {
        QueueControlFragment fragment = new QueueControlFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Dropping any pending run first means only the latest sync executes, after the pager has laid
     * out its new data.
     */
    private void syncPager() {
        controlPager.removeCallbacks(syncTask);
        controlPager.post(syncTask);
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            currentMusic = music;
            // Progress is measured in the song's duration units, cast to int.
            progressBar.setMax((int) music.getDuration());
            syncPager();
            // Rebinds every existing page with the song for its position, which also refreshes the
            // playing state and the artist line.
            for (LoopPagerAdapter.LoopPagerHolder page : (List<LoopPagerAdapter.LoopPagerHolder>) pagerAdapter.getHolders()) {
                ((ControlPageHolder) page).bind((Music) queueMusics.get(page.getPosition()), pagerAdapter.canSwipeChange());
            }
        }
    }

    @Override
    public void refreshQueue() {
        queueMusics.clear();
        queueMusics.addAll(PlayerManager.getInstance().getQueue(true));
        if (queueMusics.isEmpty()) {
            // An empty queue gets one placeholder page, so the pager is never empty.
            queueMusics.add(Music.createDefault());
        } else if (queueMusics.size() == 2) {
            // a two-song queue is doubled for the looping pager
            queueMusics.add(queueMusics.get(0));
            queueMusics.add(queueMusics.get(1));
        }
        // Before `initView` has built the adapter, only the list is filled.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            syncPager();
            onPositionChanged(PlayerManager.getInstance().getProgress());
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        if ("seekbar".equals(tag)) {
            // The "seekbar" tag counts as handled even when the view is not a `SeekBar`, so the
            // base class never themes it. The track colour depends on whether the theme is dark,
            // and the progress colour uses the tint.
            if (view instanceof SeekBar) {
                progressBar.setProgressDrawable(
                        DrawableUtil.createProgressDrawable(theme.isDark() ? 0x1A000000 : 0x1AFFFFFF, theme.getTint(), 0));
            }
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue_control;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        MusicPreferences themePreferences = MusicPreferences.getInstance();
        // Swiping between songs defaults to on when the preference was never set.
        swipeEnabled = themePreferences.getBoolean("swipe_change_songs", true);

        currentMusic = PlayerManager.getInstance().getCurrentMusic();
        shuffleFlag = PlayerManager.getInstance().getPlayMode().isShuffle();

        progressBar = (SeekBar) view.findViewById(R.id.main_music_progress);
        // The bar only shows progress and takes no touch input.
        progressBar.setEnabled(false);
        playPauseButton = (ImageView) view.findViewById(R.id.main_control_play_pause);
        controlPager = (LoopViewPager) view.findViewById(R.id.main_control_pager);
        pagerAdapter = new ControlPagerAdapter(inflater);
        // The pager and adapter must exist before `onPlayStateChanged` and `refreshQueue` below,
        // since both walk the adapter's holders.
        controlPager.setAdapter(pagerAdapter);
        controlPager.addOnPageChangeListener(this);
        controlPager.setEnabled(swipeEnabled);

        playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_next).setOnClickListener(this);
        view.findViewById(R.id.main_location).setOnClickListener(this);

        onPlayStateChanged(PlayerManager.getInstance().isPlaying());

        refreshQueue();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, boolean userAction) {
        // Programmatic changes from `syncTask` are ignored. A user swipe persists the end of the
        // sliding hint and plays the page's song. `MusicUtil.indexOf` finds its real queue index,
        // so a doubled page maps back to the original song.
        if (userAction) {
            if (pagerAdapter.swipeMode) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                pagerAdapter.setSwipeMode(false);
            }
            Music music = (Music) queueMusics.get(position);
            int index = MusicUtil.indexOf(PlayerManager.getInstance().getQueue(true), music);
            PlayerManager.getInstance().playAt(null, index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
        // Only pages whose song equals `currentMusic` are updated; there can be two in a doubled
        // queue.
        for (LoopPagerAdapter.LoopPagerHolder holder : (List<LoopPagerAdapter.LoopPagerHolder>) pagerAdapter.getHolders()) {
            ControlPageHolder page = (ControlPageHolder) holder;
            if (currentMusic.equals(page.music)) {
                page.setPlaying(isPlaying);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_control_next:
                PlayerManager.getInstance().next();
                break;
            case R.id.main_location:
                // Looks for a resumed `PlayQueueFragment` among the player's pages. If none is
                // found, the button does nothing.
                PlayQueueFragment fragment = (PlayQueueFragment) CollectionUtil.find(PlayerManager.getInstance().getPages(),
                        page -> page instanceof PlayQueueFragment && ((PlayQueueFragment) page).isResumed());
                if (fragment != null) {
                    fragment.locateCurrent();
                }
                break;
            case R.id.main_control_play_pause:
                PlayerManager.getInstance().playPause();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the bar up to the player's current position when the fragment returns.
        onPositionChanged(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicListChangedEvent) {
            refreshQueue();
        } else if (event instanceof SwipeEnabledEvent) {
            // The flag is always stored, but the pager and page labels are updated only once the
            // views exist.
            swipeEnabled = ((SwipeEnabledEvent) event).isEnabled();
            if (controlPager != null) {
                controlPager.setEnabled(swipeEnabled);
                pagerAdapter.refreshPages();
            }
        }
    }

    @Override
    public void onPlayModeChanged() {
        boolean shuffle = PlayerManager.getInstance().getPlayMode().isShuffle();
        // The queue is reloaded only when shuffle actually flips.
        if (shuffleFlag != shuffle) {
            shuffleFlag = shuffle;
            refreshQueue();
        }
    }

    @Override
    public void onPositionChanged(int progress) {
        progressBar.setProgress(progress);
        // For no song, or a song with id -1 such as the default placeholder, the bar is forced to
        // 0 out of 100.
        if (currentMusic == null || currentMusic.getId() == -1) {
            progressBar.setProgress(0);
            progressBar.setMax(100);
        }
    }

    private class ControlPagerAdapter extends LoopPagerAdapter {
        private LayoutInflater inflater;
        private boolean swipeMode;

        ControlPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            swipeMode = MusicPreferences.getInstance().isSlidingSwitch();
        }

        private boolean canSwipeChange() {
            // All three conditions must hold. With a single page, for example an empty queue's
            // placeholder, the hint never shows.
            return swipeMode && swipeEnabled && getCount() > 1;
        }

        @Override
        public int getCount() {
            return queueMusics.size();
        }

        @Override
        public boolean needsUpdate(LoopPagerAdapter.LoopPagerHolder holder) {
            ControlPageHolder h = (ControlPageHolder) holder;
            // A page is rebound only when its position now holds a different song than it shows.
            return !queueMusics.get(h.getPosition()).equals(h.music);
        }

        @Override
        public void onBindHolder(LoopPagerAdapter.LoopPagerHolder holder) {
            Music music = (Music) queueMusics.get(holder.getPosition());
            ControlPageHolder h = (ControlPageHolder) holder;
            h.bind(music, canSwipeChange());
        }

        @Override
        public LoopPagerAdapter.LoopPagerHolder onCreateHolder(int position) {
            return new ControlPageHolder(inflater.inflate(R.layout.item_main_control_pager, null));
        }

        /**
         * Rewrites only the artist line of each existing page, without reloading covers or titles.
         */
        public void refreshPages() {
            for (LoopPagerAdapter.LoopPagerHolder page : (List<LoopPagerAdapter.LoopPagerHolder>) getHolders()) {
                ((ControlPageHolder) page).updateArtist(canSwipeChange());
            }
        }

        public void setSwipeMode(boolean mode) {
            this.swipeMode = mode;
            refreshPages();
        }

    }

    private class ControlPageHolder extends LoopPagerAdapter.LoopPagerHolder implements View.OnClickListener {

        Music music;
        MarqueeTextView titleView;
        MarqueeTextView artistView;
        ImageView albumView;

        ControlPageHolder(View itemView) {
            super(itemView);

            titleView = (MarqueeTextView) itemView.findViewById(R.id.item_main_control_title);
            artistView = (MarqueeTextView) itemView.findViewById(R.id.item_main_control_artist);
            albumView = (ImageView) itemView.findViewById(R.id.item_main_control_album);

            titleView.setHorizontalScrollable(false);
            artistView.setHorizontalScrollable(false);
            itemView.setOnClickListener(this);
        }

        void bind(Music music, boolean swipeMode) {
            this.music = music;
            ImageLoader.loadMusicCover(albumView, music, R.drawable.th_music_play);
            titleView.setText(music.getTitle());
            if (swipeMode) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                artistView.setText(music.getArtist());
            }
            setPlaying(PlayerManager.getInstance().isPlaying());
        }

        void setPlaying(boolean isPlaying) {
        }

        /**
         * When the page has no song, the text falls back to "Artist".
         */
        void updateArtist(boolean swipeMode) {
            if (swipeMode) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                artistView.setText(music != null ? music.getArtist() : "Artist");
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping any page opens the full player screen.
            AndroidUtil.start(activity, MusicPlayActivity.class);
        }
    }

}
