/*
 * Shows the current track's cover art in a square frame above a fast-operation strip and keeps
 * both in step with the player. initView finds the views, installs a listener that seeks the
 * player or opens the cover-save screen, and then calls onMusicChanged with the player's current
 * track, so the cover and strip are filled before any change arrives. onMusicChanged stores the
 * track in a field that the album-click handler reads later. The host frame gets its size from
 * squareMeasure.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import ui.base.BaseFragment;

import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.entity.Music;
import com.prisario.music.view.FastOperationProgressLayout;
import com.prisario.music.view.square.SquareCornerFrameLayout;
import com.prisario.music.view.square.SquareSpec;
import com.lb.library.ActivityTracker;

import album.AlbumImageUtil;

import image.ImageLoader;

import util.ScreenUtils;

import media.music.musicplayer.mp3player.R;

import player.MusicUtil;
import player.PlayerManager;

public class MusicPlayInfoFragment extends BaseFragment {

    private ImageView albumView;
    private Music music;
    private FastOperationProgressLayout operationLayout;

    /**
     * Returns the same EXACTLY measure spec for both sides, so the frame is always square. In
     * landscape the side is the smaller of width and height; otherwise it is eight ninths of it,
     * rounded down by integer division. For example, 1080 by 1600 gives a minimum of 1080, times 8
     * is 8640, divided by 9 is 960.
     */
    private SquareSpec.SquareSize squareMeasure = new SquareSpec.SquareSize() {
        @Override
        public int[] measure(int width, int height) {
            if (ScreenUtils.isLandscape(ActivityTracker.getInstance().getCurrentActivity())) {
                int size = View.MeasureSpec.makeMeasureSpec(Math.min(width, height), View.MeasureSpec.EXACTLY);
                return new int[]
                        {size, size};
            } else {
                int size = View.MeasureSpec.makeMeasureSpec(Math.min(width, height) * 8 / 9, View.MeasureSpec.EXACTLY);
                return new int[]
                        {size, size};
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.music_play_fragment_info;
    }

    @Override
    public void onMusicChanged(Music music) {
        this.music = music;
        ImageLoader.loadMusicCover(albumView, music, R.drawable.vector_default_music_album);
        operationLayout.setMusic(music);
    }

    @Override
    public void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        ((SquareCornerFrameLayout) contentView.findViewById(R.id.layout_music_play_album_parent)).setSquare(squareMeasure);
        albumView = contentView.findViewById(R.id.music_play_album);
        operationLayout = contentView.findViewById(R.id.fast_operation);
        operationLayout.setOnSeekListener(new FastOperationProgressLayout.OnSeekListener() {
            @Override
            public void onAlbumClick() {
                // The save screen needs both a track and a loaded cover. Before onMusicChanged has
                // run, or while the view holds no image, the click does nothing.
                if (music != null && AlbumImageUtil.hasImage(albumView)) {
                    ActivityAlbumSave.start(activity, albumView, music);
                }
            }

            @Override
            public void onSeek(int mode, int animType) {
                // mode 0 seeks backward, anything else forward
                if (mode == 0) {
                    PlayerManager.getInstance().seekTo(MusicUtil.getRewindPosition(), false);
                } else {
                    PlayerManager.getInstance().seekTo(MusicUtil.getForwardPosition(), false);
                }
            }
        });
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
    }
}
