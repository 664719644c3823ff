/*
 * Shows the player's play queue as a full-screen dialog: a scrolling list of queued songs, the
 * cover of the current song and a position counter. onViewCreated registers the dialog as a
 * PlayerManager listener, loads the queue, applies the current song and scrolls to it, and
 * onDestroyView unregisters it, so player callbacks are received only while the views exist. Row
 * clicks come back through onThemeClick and become PlayerManager calls, while refreshQueue and
 * onMusicChanged rebuild the list, counter and cover when called. The window hides the navigation
 * bar in sticky immersive mode and, on Android P and later, may extend into display cutouts.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.QueueItemAdapter;

import app.base.Page;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.common.ClickFeedback;

import image.ImageLoader;

import listener.OnThemeClickListener;

import player.PlayerManager;

import skin.ColorUtils;

import skin.Theme;

import ui.base.BaseFullScreenDialog;

import util.DensityUtil;
import util.ScreenUtils;
import util.StatusBarUtil;

import java.util.List;

import media.music.musicplayer.mp3player.R;

public class LockScreenQueueDialog extends BaseFullScreenDialog<BaseActivity> implements OnThemeClickListener<Music>, Page {
    private ImageView coverView;
    private TextView countText;
    private RecyclerView recycler;
    private LinearLayoutManager layoutManager;
    private QueueItemAdapter adapter;

    public static LockScreenQueueDialog newInstance() {
        return new LockScreenQueueDialog();
    }

    /**
     * The player's index is zero-based, so it is shifted to one-based only when the queue has
     * songs; for example, index 2 of 10 shows "(3/10)". With an empty queue the raw index is shown
     * unchanged against a count of 0.
     */
    private void updateCountText() {
        int index = PlayerManager.getInstance().getCurrentIndex();
        int count = PlayerManager.getInstance().getQueueSize();
        if (count > 0) {
            index++;
        }
        countText.setText("(" + index + "/" + count + ")");
    }

    /**
     * Refreshes the counter, marks the song as current in the adapter and loads its artwork into
     * the cover. onViewCreated also calls this directly with the player's current song, so the
     * header is filled before any player event arrives.
     */
    @Override
    public void onMusicChanged(Music music) {
        updateCountText();
        adapter.setCurrentMusic(music);
        // The load is skipped when ImageLoader reports the activity destroyed, because Glide
        // refuses to start a load for a destroyed activity.
        if (!ImageLoader.isDestroyed(activity)) {
            // The artwork is decoded at a 60dp square, for example 180 px on a density of 3, and
            // only the transformed result is cached on disk.
            int size = DensityUtil.dp2px(activity, 60f);
            Glide.with(activity)
                    .load(ImageLoader.getArtworkModel(music))
                    .override(size, size)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(coverView);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
    }

    /**
     * Rebuilds the list from the player's queue and then updates the counter, so the list and the
     * count describe the same queue.
     */
    @Override
    public void refreshQueue() {
        List<Music> list = PlayerManager.getInstance().getQueue(false);
        adapter.setMusics(list);
        updateCountText();
    }

    @Override
    public void onQueueCleared() {
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onDataChanged(Object data) {
    }

    /**
     * The clicked child view decides the action, and index is the row position, which is used
     * directly as the queue position. Any click outside the remove and favorite views plays that
     * queue entry.
     */
    @Override
    public void onThemeClick(Music music, View view, int index) {
        if (view.getId() == R.id.music_item_remove) {
            PlayerManager.getInstance().removeAt(index);
        } else if (view.getId() == R.id.music_item_favorite) {
            // The feedback animation runs only when toggleFavorite returns true.
            if (PlayerManager.getInstance().toggleFavorite(music)) {
                ClickFeedback.getInstance().animate(view);
            }
        } else {
            PlayerManager.getInstance().playAt(null, index);
        }
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(0xFF888888);
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    /**
     * Landscape uses 72 percent of the screen height and portrait 60 percent of the screen width.
     * For example, a height of 1080 gives 777 (777.6 truncated), and a width of 1080 gives 648.
     */
    @Override
    protected int getDialogWidth(Configuration newConfig) {
        boolean landscape = ScreenUtils.isLandscape(newConfig);
        float widthRate = landscape ? 0.72f : 0.6f;
        return (int) ((landscape ? ScreenUtils.getScreenHeight(activity) : ScreenUtils.getScreenWidth(activity)) * widthRate);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void setupWindow(final Dialog dialog, final Window window) {
        if (isImmersive()) {
            StatusBarUtil.applyBarStyle(window, getStatusBarColor(), getNavBarColor(), isStatusBarLight(), isNavBarLight(), isNavBarTranslucent());
        }
        // Hides the navigation bar and lays content out behind the system bars; the sticky
        // immersive flag lets swiped-in bars hide again by themselves.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Display cutout modes exist only from Android P, so older versions keep the default
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * The layout is inflated without a parent, and the adapter reports row clicks back to this
     * dialog through onThemeClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lock_screen_queue, null);
        view.findViewById(R.id.dialog_back).setOnClickListener(v -> dismiss());
        ColorUtils.loadBackground((ImageView) view.findViewById(R.id.dialog_background));
        coverView = view.findViewById(R.id.dialog_image);
        countText = view.findViewById(R.id.dialog_count);
        recycler = view.findViewById(R.id.dialog_recycler);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        adapter = new QueueItemAdapter(activity, inflater);
        recycler.setAdapter(adapter);
        adapter.setListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the views go away, so no player callback touches a
        // destroyed RecyclerView or cover view.
        PlayerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is added before the first refresh, so changes after this point reach the
        // dialog through its callbacks.
        PlayerManager.getInstance().addListener(this);
        refreshQueue();
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        int index = PlayerManager.getInstance().getCurrentIndex();
        // The scroll is made only when the player's index points at an existing row, which rules
        // out a negative index or one beyond the loaded list.
        if (index >= 0 && index < adapter.getItemCount()) {
            layoutManager.scrollToPosition(index);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
    }
}
