/*
 * Supplies theme preview pages to a looping pager from a list of DefaultColorTheme objects. Each
 * holder shows the theme's preview source, an overlay when the theme's isLightText is false, and
 * theme text tinted with the theme color. refreshTints re-applies that tint to every existing
 * holder without rebinding.
 */
package adapter;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.lb.library.CollectionUtil;

import image.ImageLoader;

import java.util.List;

import media.music.musicplayer.mp3player.R;

public class ThemePageAdapter extends LoopPagerAdapter {
    private final LayoutInflater inflater;
    private List themes;

    public ThemePageAdapter(BaseActivity activity) {
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return CollectionUtil.size(themes);
    }

    @Override
    public boolean needsUpdate(LoopPagerHolder holder) {
        return true;
    }

    @Override
    public void onBindHolder(LoopPagerHolder holder) {
        ((ThemePageViewHolder) holder).bindTheme((DefaultColorTheme) themes.get(holder.getPosition()));
    }

    @Override
    public LoopPagerHolder onCreateHolder(int position) {
        // With a null parent, layout parameters on the item's root are not applied when inflating.
        return new ThemePageViewHolder(inflater.inflate(R.layout.activity_theme_page_item, null));
    }

    public DefaultColorTheme getTheme(int position) {
        // Returns null for a missing list or an out-of-range position instead of throwing.
        return themes == null || CollectionUtil.isOutOfRange(themes, position) ? null : (DefaultColorTheme) themes.get(position);
    }

    public void refreshTints() {
        // Reads each holder's stored theme again, so a change in that theme's color reaches pages
        // already on screen.
        for (LoopPagerHolder holder : (List<LoopPagerHolder>) getHolders()) {
            ((ThemePageViewHolder) holder).refreshTint();
        }
    }

    public void setThemes(List themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    private static class ThemePageViewHolder extends LoopPagerHolder {

        private final ImageView image;
        private final ImageView normalText;
        private final ImageView themeText;
        private final View overlay;
        /**
         * The theme from the latest bind, read again by refreshTint.
         */
        private DefaultColorTheme theme;

        public ThemePageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_skin_image);
            overlay = itemView.findViewById(R.id.item_skin_overlay);
            normalText = itemView.findViewById(R.id.item_skin_text_normal);
            themeText = itemView.findViewById(R.id.item_skin_text_theme);
        }

        public void bindTheme(DefaultColorTheme themeData) {
            this.theme = themeData;
            // A null theme leaves the picture, overlay and tint as they were, but clears the
            // stored theme, so refreshTint skips this holder.
            if (themeData != null) {
                Object value = theme.getSourceValue(2);
                if (value instanceof Drawable) {
                    ImageLoader.showDrawable(image, (Drawable) value);
                } else if (value instanceof Integer) {
                    ImageLoader.showColor(image, (Integer) value);
                } else {
                    ImageLoader.showImage(image, value, R.drawable.default_pic_v);
                }
                overlay.setVisibility(themeData.isLightText() ? View.GONE : View.VISIBLE);
                // LightingColorFilter multiplies each channel by the theme color and adds 1, so a
                // white pixel becomes about the theme color: a channel of 255 with a multiplier of
                // 128 gives 128 + 1 = 129.
                themeText.setColorFilter(new LightingColorFilter(themeData.getColor(), 1));
            }
        }

        public void refreshTint() {
            if (theme != null) {
                themeText.setColorFilter(new LightingColorFilter(theme.getColor(), 1));
            }
        }
    }
}
