/*
 * Shows the equalizer effect groups in a vertical list and fades the toolbar background in as the
 * list scrolls. initView creates the layout manager before the scroll listener, because the fade
 * reads its scroll offset. It builds an EffectGroupController over the RecyclerView, and the
 * adapter takes the controller's items. Playback events pass first to the controller and then to
 * the adapter's selection refresh. The activity registers as an EqualizerController listener in
 * initView and removes itself in onDestroy, and syncVolume forwards each volume change to the
 * controller.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetLinearLayoutManager;

import adapter.EqualizerAdapter;

import skin.Theme;

import helper.EffectGroupController;

import util.ColorUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

import player.EqualizerController;

import equalizer.EqualizerManager;

import event.MusicPlayEvent;

public class ActivityEffectGroup extends BaseActivity implements EqualizerController.Listener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private EqualizerAdapter adapter;
    private EffectGroupController groupController;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private View toolbarParent;

    // Fades the toolbar background in over the first third of its height of scrolling.
    private void updateToolbarBackground() {
        int scrollThreshold = toolbarParent.getHeight() / 3;
        float alpha = 0;
        if (scrollThreshold > 0) {
            // Passing null as the state is what this layout manager's offset computation accepts
            // here. The value is the total distance scrolled from the top, so it grows the further
            // the list moves down.
            int scrollY = layoutManager.computeVerticalScrollOffset(null);
            if (scrollY > 0) {
                // Example: a 300 px toolbar parent gives a threshold of 100, and a scroll of 50
                // gives alpha 0.5. At 100 or more the background is fully opaque, and at the top
                // it is transparent.
                alpha = scrollY > scrollThreshold ? 1 : (scrollY / (float) scrollThreshold);
            }
        }

        int color = 0xFF1F1F1F;
        // The alpha fraction is scaled to 0..255 and truncated, so 0.5 becomes 127.
        toolbarParent.setBackgroundColor(ColorUtils.setAlphaComponent(color, (int) (alpha * 255)));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityEffectGroup.class));
    }

    @Override
    public void syncVolume() {
        // Called through the EqualizerController listener whenever the volume changes, so the
        // controller's rows show the new level without rebuilding the adapter.
        groupController.refresh();
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object object, View view) {
        // The tag object on each themed view picks its styling. Each matched key returns true so
        // the base class skips that view, and unmatched keys fall through to the super call at the
        // end.
        if ("groupBoost".equals(object)) {
            int radius = DensityUtil.dp2px(this, 50);
            int strokeWidth = DensityUtil.dp2px(this, 1.5F);
            // Builds two outlined pill drawables of the same size, one stroked with a fixed color
            // and one with the theme tint, and combines them into a state-based background.
            ViewUtils.setBackground(view, ColorUtil.createSelectedDrawable(DrawableUtil.createStrokeDrawable(radius, strokeWidth, 0xB3FFFFFF, 0x1AFFFFFF), DrawableUtil.createStrokeDrawable(radius, strokeWidth, theme.getTint(), 0x1AFFFFFF), null));
            ((TextView) view).setTextColor(ColorUtil.createColorStateList(0xB3FFFFFF, theme.getTint()));
            return true;
        }
        if ("groupEffectText".equals(object)) {
            ((TextView) view).setTextColor(ColorUtil.createColorStateList(0xB3FFFFFF, theme.getTint()));
            return true;
        }
        if ("groupSeek".equals(object)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getTint());
            // The progress track pairs a fixed background color with the theme tint, using a
            // corner value of 10.
            seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(0x80FFFFFF, theme.getTint(), 10));
            return true;
        }
        if ("groupSelectBox".equals(object)) {
            ImageViewCompat.setImageTintList((SelectBox) view, ColorUtil.createColorStateList(0xB3FFFFFF, theme.getTint()));
            return true;
        }
        if ("effectStroke".equals(object)) {
            GradientDrawable effectDrawable = new GradientDrawable();
            effectDrawable.setStroke(DensityUtil.dp2px(this, 1.5F), theme.getTint());
            effectDrawable.setCornerRadius(DensityUtil.dp2px(this, 10));
            ViewUtils.setBackground(view, effectDrawable);
            return true;
        }

        return super.applyThemeToView(theme, object, view);
    }

    public void setupLayoutManager() {
        if (recyclerView != null) {
            // Any existing decoration is detached before the layout manager is replaced, so it is
            // not left on the list with a new layout.
            if (itemDecoration != null) recyclerView.removeItemDecoration(itemDecoration);
            layoutManager = new OffsetLinearLayoutManager(this, OffsetLinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbarParent = view.findViewById(R.id.toolbar_parent);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = view.findViewById(R.id.effect_group_recycle_view);
        // This must run before the scroll listener is added, because updateToolbarBackground reads
        // layoutManager on every scroll.
        setupLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbarBackground();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        groupController = new EffectGroupController(this, recyclerView);
        // The controller must exist first, because the adapter is built from its item list.
        adapter = new EqualizerAdapter(getLayoutInflater(), groupController.getItems());
        recyclerView.setAdapter(adapter);
        // Pushes the current playback state through onEvent once the adapter is set, so the
        // selection is correct before any real event arrives. onEvent would skip this if adapter
        // were still null.
        onEvent(new MusicPlayEvent(EqualizerManager.getInstance().getPlaybackState()));
        EqualizerController.getInstance().addListener(this);
    }

    @Override
    public void applyTheme(Theme theme) {
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Only a grid layout gets span and decoration updates. Re-adding the decoration makes
            // it apply to the new span layout.
            if (layoutManager instanceof GridLayoutManager) {
                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                // Uses 5 columns in landscape and 3 in any other orientation.
                int spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EqualizerController.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        // The adapter null check guards events that arrive before initView has finished wiring.
        if (object instanceof MusicPlayEvent && adapter != null) {
            groupController.onMusicPlayEvent((MusicPlayEvent) object);
            adapter.refreshSelection();
        }
    }
}
