package image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import com.lb.library.ApplicationHolder;

import target.ImageTarget;

import theme.ThemeManager;

import media.music.musicplayer.mp3player.R;

import java.io.File;
import java.io.InputStream;

/**
 * Loads artwork and theme pictures into image views through Glide: song and set covers (embedded
 * pictures, chosen files, folder covers) with a default picture, theme thumbnails and plain
 * drawables. It also names the file that crops are written to.
 */
public final class ImageLoader {
    private static volatile boolean registered;

    private ImageLoader() {
    }

    /** Registers the artwork model with Glide once. */
    private static void register(Context context) {
        if (!registered) {
            synchronized (ImageLoader.class) {
                if (!registered) {
                    Glide.get(context).getRegistry().prepend(ArtworkModel.class, InputStream.class, new ArtworkModel.Factory());
                    registered = true;
                }
            }
        }
    }

    /** The Glide model of the song's artwork. */
    public static Object getArtworkModel(Music music) {
        register(ApplicationHolder.getInstance().getApplication());
        return ArtworkModel.forMusic(music);
    }

    public static void loadMusicCover(ImageView imageView, Music music) {
        loadMusicCover(imageView, music, DefaultArtProvider.getDefaultArt(0, false));
    }

    /**
     * Shows the song's artwork, and the default picture until it loads or when there is none. The
     * default is a drawable resource or a DefaultArtProvider type.
     */
    public static void loadMusicCover(ImageView imageView, Music music, int defaultArt) {
        int res = resolveDefault(defaultArt);
        loadArtwork(imageView, music == null ? null : ArtworkModel.forMusic(music), res, null);
    }

    public static void loadMusicCover(ImageView imageView, Music music, Drawable defaultArt) {
        loadArtwork(imageView, music == null ? null : ArtworkModel.forMusic(music), 0, defaultArt);
    }

    /**
     * Puts the song's artwork behind the view as its background, the default drawable until it
     * loads or when there is none.
     */
    public static void loadMusicCover(View view, Music music, Drawable defaultArt) {
        if (view instanceof ImageView) {
            loadMusicCover((ImageView) view, music, defaultArt);
            return;
        }
        if (isDestroyed(view.getContext())) {
            return;
        }
        register(view.getContext());
        Glide.with(view).load(music == null ? null : ArtworkModel.forMusic(music)).placeholder(defaultArt)
                .error(defaultArt).centerCrop().into(new CustomViewTarget<View, Drawable>(view) {
                    @Override
                    protected void onResourceLoading(@Nullable Drawable placeholder) {
                        getView().setBackground(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        getView().setBackground(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        getView().setBackground(resource);
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        getView().setBackground(placeholder);
                    }
                });
    }

    /** Shows the set's artwork, or its default picture (a resource or a DefaultArtProvider type). */
    public static void loadMusicSetImage(ImageView imageView, MusicSet musicSet, int defaultArt) {
        int res = resolveDefault(defaultArt);
        loadArtwork(imageView, musicSet == null ? null : ArtworkModel.forSet(musicSet), res, null);
    }

    public static void loadSetCover(ImageView imageView, MusicSet musicSet, ImageConfig config) {
        ArtworkModel model = config.path != null ? ArtworkModel.forPath(config.path)
                : musicSet == null ? null : ArtworkModel.forSet(musicSet);
        loadArtwork(imageView, model, config.defaultArt, null);
    }

    /**
     * Lock-screen background: the theme's artwork bitmap when there is one, else the song's
     * artwork, else the theme's picture.
     */
    public static void loadBackground(ImageView imageView, Music music, Bitmap background) {
        if (background != null || music == null) {
            loadSkin(imageView, background);
            return;
        }
        if (isDestroyed(imageView.getContext())) {
            return;
        }
        register(imageView.getContext());
        Drawable fallback = ThemeManager.getInstance().getTheme().getPreviewDrawable();
        Glide.with(imageView).load(ArtworkModel.forMusic(music)).centerCrop().placeholder(fallback)
                .error(fallback).into(imageView);
    }

    /** Shows the theme's artwork bitmap, or the theme's own picture when there is none. */
    public static void loadSkin(ImageView imageView, Bitmap background) {
        if (!isDestroyed(imageView.getContext())) {
            Glide.with(imageView).clear(imageView);
        }
        if (background != null) {
            imageView.setImageBitmap(background);
        } else {
            imageView.setImageDrawable(ThemeManager.getInstance().getTheme().getPreviewDrawable());
        }
    }

    public static void loadResource(ImageView imageView, int res) {
        clear(imageView);
        markArtwork(imageView, false);
        imageView.setImageResource(res);
    }

    public static void showDrawable(ImageView imageView, Drawable drawable) {
        clear(imageView);
        markArtwork(imageView, false);
        imageView.setImageDrawable(drawable);
    }

    public static void showColor(ImageView imageView, Integer color) {
        clear(imageView);
        imageView.setImageDrawable(new ColorDrawable(color == null ? 0 : color));
    }

    /**
     * Shows a picture given as a path (a file, "/android_asset/..." or a url), a Uri or a
     * resource, with the placeholder until it loads.
     */
    public static void showImage(ImageView imageView, Object model, int placeholder) {
        if (isDestroyed(imageView.getContext())) {
            return;
        }
        Object source = model;
        if (model instanceof String) {
            String path = (String) model;
            if (path.startsWith("/android_asset/")) {
                source = Uri.parse("file://" + path);
            } else if (path.startsWith("/")) {
                source = new File(path);
            }
        }
        Glide.with(imageView).load(source).placeholder(placeholder).error(placeholder).centerCrop().into(imageView);
    }

    /**
     * Loads a picture (or the artwork of an audio file) at screen size and hands it to the
     * target. It may run on any thread; off the main thread it waits for the result.
     */
    public static void loadBitmap(Context context, String path, ImageTarget target) {
        register(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Object model = path == null ? null : ArtworkModel.forPath(path);
        RequestBuilder<Bitmap> request = Glide.with(context.getApplicationContext()).asBitmap().load(model)
                .override(metrics.widthPixels, metrics.heightPixels).centerCrop();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request.into(target);
            return;
        }
        try {
            Bitmap bitmap = request.submit().get();
            target.onReady(bitmap, null);
        } catch (Exception e) {
            target.onFailed(null);
        }
    }

    /** True when Glide must not start a load for the context (its activity is gone). */
    public static boolean isDestroyed(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isDestroyed() || activity.isFinishing();
        }
        return context == null;
    }

    /** The file a cropped picture is written to, in the app's cache folder. */
    public static File getCropFile() {
        File folder = new File(ApplicationHolder.getInstance().getApplication().getExternalCacheDir() != null
                ? ApplicationHolder.getInstance().getApplication().getExternalCacheDir()
                : ApplicationHolder.getInstance().getApplication().getCacheDir(), "crop");
        folder.mkdirs();
        // A new name each time, so a picture still in use is never overwritten.
        return new File(folder, "crop_" + System.currentTimeMillis() + ".jpg");
    }

    /** True when the view shows artwork that a load found, not a default picture. */
    public static boolean isArtworkShown(ImageView imageView) {
        return Boolean.TRUE.equals(imageView.getTag(R.id.image_loader_artwork));
    }

    private static void markArtwork(ImageView imageView, boolean artwork) {
        imageView.setTag(R.id.image_loader_artwork, artwork);
    }

    private static int resolveDefault(int defaultArt) {
        // Resource ids carry a package byte; small numbers are DefaultArtProvider types.
        return (defaultArt >> 24) > 0 ? defaultArt : DefaultArtProvider.getDefaultArt(defaultArt, false);
    }

    private static void clear(ImageView imageView) {
        if (!isDestroyed(imageView.getContext())) {
            Glide.with(imageView).clear(imageView);
        }
    }

    private static void loadArtwork(ImageView imageView, ArtworkModel model, int defaultRes, Drawable defaultDrawable) {
        markArtwork(imageView, false);
        if (isDestroyed(imageView.getContext())) {
            return;
        }
        register(imageView.getContext());
        RequestBuilder<Drawable> request = Glide.with(imageView).load(model);
        if (defaultDrawable != null) {
            request = request.placeholder(defaultDrawable).error(defaultDrawable);
        } else if (defaultRes != 0) {
            request = request.placeholder(defaultRes).error(defaultRes);
        }
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                markArtwork(imageView, false);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                markArtwork(imageView, true);
                return false;
            }
        }).centerCrop().into(imageView);
    }
}
