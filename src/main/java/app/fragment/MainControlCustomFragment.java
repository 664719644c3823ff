/*
 * Customises the inherited main control bar with its own layout and icons on the previous,
 * play/pause and next buttons. It makes the favourite button a toggle for the current track and
 * makes the right button open the play queue. Each time the shown track changes, updateMusicInfo
 * reloads the cover and sets the favourite button's selected state.
 */
package app.fragment;

import android.os.Bundle;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;

import image.ImageLoader;
import media.music.musicplayer.mp3player.R;
import app.common.ClickFeedback;
import player.PlayerManager;

public class MainControlCustomFragment extends MainControlFragment {

    /**
     * The bundle is empty; it is attached so that getArguments() returns a Bundle rather than
     * null.
     */
    public static MainControlCustomFragment newInstance() {
        MainControlCustomFragment fragment = new MainControlCustomFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2_custom;
    }

    @Override
    protected void updateMusicInfo(Music music) {
        ImageLoader.loadMusicCover(albumView, music);
        // The favourite button's selected state follows music.isFavorite().
        favoriteButton.setSelected(music.isFavorite());
    }

    @Override
    protected void initViews() {
        previousButton.setImageResource(R.drawable.vector_main_play_previous);
        playPauseButton.setImageResource(R.drawable.vector_main_play_pause_selector);
        nextButton.setImageResource(R.drawable.vector_main_play_next);

        favoriteButton.setTag("favoriteIcon");
        favoriteButton.setImageResource(R.drawable.vector_bottom_favorite_selector);
        favoriteButton.setOnClickListener(v -> {
            // The click feedback animation plays only when toggleFavorite returns true, so a
            // toggle that does nothing gives no animation.
            if (PlayerManager.getInstance().toggleFavorite(music)) {
                ClickFeedback.getInstance().animate(v);
            }
        });

        rightButton.setImageResource(R.drawable.vector_play_queue_menu);
        // The second argument true is the same value the other control bar passes when its list
        // button opens the queue.
        rightButton.setOnClickListener(v -> ActivityPlayQueue.start(activity, true));
    }
}
