package target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives a bitmap loaded by ImageLoader.loadBitmap: onReady with the bitmap, or onFailed.
 */
public abstract class ImageTarget extends CustomTarget<Bitmap> {

    public ImageTarget() {
    }

    public ImageTarget(int width, int height) {
        super(width, height);
    }

    /** The loaded bitmap; the transition is null when the load ran off the main thread. */
    public abstract void onReady(Object resource, Transition transition);

    public void onFailed(Drawable errorDrawable) {
    }

    public void onCleared(Drawable placeholder) {
    }

    @Override
    public final void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        onReady(resource, transition);
    }

    @Override
    public final void onLoadFailed(@Nullable Drawable errorDrawable) {
        onFailed(errorDrawable);
    }

    @Override
    public final void onLoadCleared(@Nullable Drawable placeholder) {
        onCleared(placeholder);
    }
}
