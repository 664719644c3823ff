package transformer;

import android.app.Activity;
import android.view.View;

import com.prisario.music.view.viewpager.ViewPager;

/**
 * Page effect of the theme pager: pages beside the current one shrink and fade, so the current
 * theme stands out while its neighbours peek in.
 */
public class PageEffect implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    public PageEffect(Activity activity) {
    }

    @Override
    public void transformPage(View page, float position) {
        applyOffset(page, position);
    }

    /** Styles a page that lies offset pages away from the current one. */
    public void applyOffset(View page, float offset) {
        float distance = Math.min(1f, Math.abs(offset));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }

    public void reset(View page) {
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setAlpha(1f);
    }
}
