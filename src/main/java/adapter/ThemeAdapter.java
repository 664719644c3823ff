/*
 * Shows theme previews flattened from a list of ThemeGroups, one row per theme, marking the
 * current theme and showing its download state. Tapping a preview applies the theme only when its
 * download state is done and it is not already current, loading the theme's resources on a
 * background executor first. Tapping the progress view while idle starts a download. Each holder
 * acts as the DownloadListener for its own theme, and download events whose path differs from the
 * bound theme's path are ignored.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.download.DownloadProgressView;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.lb.library.CollectionUtil;

import util.DensityUtil;
import util.DrawableUtil;
import util.StringUtil;
import util.ToastUtil;

import app.common.FileNameValidator;

import download.DownloadListener;
import download.DownloadObserver;
import download.DownloadManager;
import image.ImageLoader;
import theme.ThemeManager;
import data.BackgroundExecutor;
import theme.ThemeGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class ThemeAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final Activity activity;
    private List themes;
    /**
     * Kept alongside the flattened list; rows are built only from themes.
     */
    private List themeGroups;

    public ThemeAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    public void setGroups(List list) {
        this.themeGroups = list;
        List allItems = new ArrayList();
        // A null group list yields an empty theme list, so the count becomes 0.
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                allItems.addAll(((ThemeGroup) it.next()).getThemes());
            }
        }
        this.themes = allItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtil.size(this.themes);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ThemeViewHolder) holder).bind((DefaultColorTheme) this.themes.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(this.inflater.inflate(R.layout.dialog_theme_item, parent, false));
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        DefaultColorTheme theme;
        ImageView image;
        ImageView selectIcon;
        private DownloadProgressView progressView;

        ThemeViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.item_theme_image);
            this.selectIcon = (ImageView) itemView.findViewById(R.id.item_theme_select);
            this.selectIcon.setBackground(DrawableUtil.createRoundDrawable(DensityUtil.dp2px(itemView.getContext(), 4.0f), 637534208));
            this.image.setOnClickListener(this);
            this.progressView = (DownloadProgressView) itemView.findViewById(R.id.theme_progress);
            this.progressView.setOnClickListener(this);
        }

        public void bind(DefaultColorTheme theme) {
            this.theme = theme;
            // Source value 0 may be a Drawable, an Integer resource id, or any other value handed
            // to ImageLoader.showImage with a default placeholder.
            Object data = theme.getSourceValue(0);
            if (data instanceof Drawable) {
                ImageLoader.showDrawable(this.image, (Drawable) data);
            } else if (data instanceof Integer) {
                ImageLoader.loadResource(this.image, ((Integer) data).intValue());
            } else {
                ImageLoader.showImage(this.image, data, R.drawable.default_pic_v);
            }
            // 0 and 8 are View.VISIBLE and View.GONE: the check mark shows only on the theme that
            // equals the current one.
            this.selectIcon.setVisibility(ThemeManager.getInstance().getTheme().equals(theme) ? 0 : 8);
            // Type 2 themes are cast to PictureColorTheme; those with source type 3 take their
            // state from DownloadManager by path and register for updates, while every other theme
            // is marked done and can be applied at once.
            if (theme.getType() == 2) {
                PictureColorTheme pictureColorTheme = (PictureColorTheme) theme;
                if (pictureColorTheme.getSourceType() == 3) {
                    this.progressView.setState(DownloadManager.getState(pictureColorTheme.getPath()));
                    DownloadObserver.register(pictureColorTheme.getPath(), this);
                    return;
                }
                this.progressView.setState(DownloadManager.STATE_DONE);
                return;
            }
            this.progressView.setState(DownloadManager.STATE_DONE);
        }

        @Override
        public void onClick(View v) {
            if (v == this.image) {
                if (this.progressView.getState() == DownloadManager.STATE_DONE && !ThemeManager.getInstance().getTheme().equals(this.theme)) {
                    // The background task captures the application context, not the activity.
                    final Context context = ThemeAdapter.this.activity.getApplicationContext();
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The theme is set only if its resources loaded; otherwise the current
                            // theme stays as it is.
                            if (ThemeViewHolder.this.theme.loadResources(context)) {
                                ThemeManager.getInstance().setTheme(ThemeViewHolder.this.theme);
                            }
                        }
                    });
                }
            } else if (v == this.progressView && this.progressView.getState() == DownloadManager.STATE_IDLE) {
                // The state is shown as waiting straight away, before any download callback
                // arrives.
                this.progressView.setState(DownloadManager.STATE_WAITING);
                DownloadManager.download(this.theme.getPath(), this);
            }
        }

        @Override
        public void onDownloadStart(String path) {
            // Events for another path are ignored, as a recycled holder may now show a different
            // theme.
            if (StringUtil.isEqual(path, this.theme.getPath())) {
                this.progressView.setState(DownloadManager.STATE_DOWNLOADING);
                this.progressView.setProgress(0.0f);
            }
        }

        @Override
        public void onDownloadProgress(String path, long progress, long max) {
            if (StringUtil.isEqual(path, this.theme.getPath())) {
                this.progressView.setState(DownloadManager.STATE_DOWNLOADING);
                // Progress is a fraction, e.g. 512 of 2048 bytes gives 0.25.
                this.progressView.setProgress(((float) progress) / ((float) max));
            }
        }

        @Override
        public void onDownloadFinish(String path, int result) {
            if (StringUtil.isEqual(path, this.theme.getPath())) {
                // Result 0 marks the theme done; result 1 and any other code return it to idle so
                // another download can be started, with a failure toast for 1 and
                // FileNameValidator's error otherwise.
                if (result == 0) {
                    this.progressView.setState(DownloadManager.STATE_DONE);
                    ToastUtil.show(ThemeAdapter.this.activity, R.string.download_succeed);
                } else if (result == 1) {
                    this.progressView.setState(DownloadManager.STATE_IDLE);
                    ToastUtil.show(ThemeAdapter.this.activity, R.string.download_failed);
                } else {
                    this.progressView.setState(DownloadManager.STATE_IDLE);
                    FileNameValidator.showError(ThemeAdapter.this.activity);
                }
            }
        }
    }
}
