/*
 * Sizes items and loads covers for the music set edit screen, using the activity, list, selection
 * and grid state inherited from MusicSetEditAdapter2.
 */
package adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import image.ImageConfig;
import image.ImageLoader;

import util.DensityUtil;
import util.FileUtils;
import util.ResUtil;
import util.ScreenUtils;

import java.util.List;

import media.music.musicplayer.mp3player.R;

public class MusicSetEditAdapter extends MusicSetEditAdapter2 {

    public MusicSetEditAdapter(ActivityMusicSetEdit activity, RecyclerView recyclerView, List musicSets, List list) {
        super(activity, recyclerView, musicSets, list);
    }

    @Override
    protected int getSpanSize(int viewType) {
        // For view type 2 in a grid, the value is computed from the screen width. Each tile is the
        // screen width divided by the span, minus twice the side margin, plus twice the inner
        // padding and 64 dp. Example with 1 px per dp, a 1080 px screen, span 3 and selectable:
        // 360 - 32 + 16 + 64 = 408. Every other case uses item_recycler_height.
        if (viewType == 2) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                int span = ((GridLayoutManager) layoutManager).getSpanCount();
                int leftAndRight = selectable ? DensityUtil.dp2px(activity, 16.0f) : DensityUtil.dp2px(activity, 2.0f);
                int a = selectable ? DensityUtil.dp2px(activity, 8.0f) : DensityUtil.dp2px(activity, 2.0f);
                int h = ScreenUtils.getScreenWidth(activity) / span - (leftAndRight * 2);
                return h + (2 * a) + DensityUtil.dp2px(activity, 64.0f);
            }
        }
        return ResUtil.getDimension(activity, R.dimen.item_recycler_height);
    }


    @Override
    protected void loadCover(ImageView coverView, MusicSet musicSet, int position) {
        // Set id -6 marks a folder set, whose cover is resolved from its path
        ImageLoader.loadSetCover(coverView, musicSet, musicSet.getId() == -6 ? ImageConfig.forPath(FileUtils.formatPath(musicSet.getPath())) : ImageConfig.forSet(musicSet.getId(), gridMode));
    }
}
