package app.view;

import android.widget.ImageView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Fades the cover image out as the app bar collapses.
 */
public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    private final ImageView coverImage;

    public AppBarOffsetListener(ImageView coverImage) {
        this.coverImage = coverImage;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        if (coverImage == null || range <= 0) {
            return;
        }
        // 0 when expanded, 1 when fully collapsed.
        float fraction = Math.min(1f, -verticalOffset / (float) range);
        coverImage.setAlpha(1f - fraction);
    }
}
