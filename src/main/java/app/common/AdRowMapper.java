/*
 * Maps row positions between a data list and a RecyclerView list that mixes in native ad rows. Ad
 * rows can sit before the data (leadingAdCount), after it (trailingAdCount), or at the fixed
 * display slots in adPositions. The conversion, count and ad-check methods all apply these same
 * offsets. Ad containers are created and tracked here so they can be destroyed together, and
 * NativeAdViewHolder themes the ad view that each container row shows.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ads.NativeAdView;
import ads.NativeAdsContainer;

import skin.Theme;
import skin.ThemeChangeListener;
import theme.ThemeManager;

import util.DensityUtil;
import util.DrawableUtil;
import util.ResUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import adapter.PositionMapper;

public class AdRowMapper implements PositionMapper {

    /**
     * Display slots for in-list ads, counted without the leading ads. isAdPosition stops at the
     * first larger entry, so the entries must be in ascending order.
     */
    private final int[] adPositions;
    private final Context context;
    private final List adContainers;
    private int leadingAdCount;
    private int trailingAdCount;
    /**
     * Turning this off drops only the in-list ads from every mapping; the leading and trailing
     * counts still apply.
     */
    private boolean adsEnabled = true;

    public AdRowMapper(Context context, boolean excludeFirstPositionAd) {
        this.context = context;
        this.adPositions = excludeFirstPositionAd ? new int[]{12} : new int[]{12};
        this.adContainers = new ArrayList();
    }

    /**
     * Each ad slot at or before the running position pushes it down one row, and then the leading
     * ads shift the whole list. With slot 12 and one leading ad, data 11 becomes 12 and data 12
     * becomes 14. Negative positions come back unchanged.
     */
    @Override
    public int toDisplayPosition(int dataPosition) {
        if (dataPosition < 0) {
            return dataPosition;
        }
        int displayPosition = dataPosition;
        if (adsEnabled) {
            for (int adPosition : adPositions) {
                if (displayPosition >= adPosition) {
                    displayPosition++;
                }
            }
        }
        return displayPosition + leadingAdCount;
    }

    /**
     * Reverses toDisplayPosition by counting the ad slots, shifted by the leading ads, that lie at
     * or before the position, then subtracting those slots and the leading ads: display 14 with
     * one leading ad gives 12. An ad row maps to the data row before it (display 12 with no
     * leading ads gives 11), so only isAdPosition tells ad rows apart.
     */
    @Override
    public int toDataPosition(int displayPosition) {
        int dataPosition = displayPosition;
        if (adsEnabled) {
            int adCountBeforePosition = 0;
            for (int adPosition : adPositions) {
                if (dataPosition >= adPosition + leadingAdCount) {
                    adCountBeforePosition++;
                }
            }
            dataPosition -= adCountBeforePosition;
        }
        return dataPosition - leadingAdCount;
    }

    /**
     * An empty list shows no rows at all, not even leading or trailing ads. Each slot is reduced
     * by the number of ads before it, so slot 12 counts once there are 12 data items: 12 items
     * give 13 rows, plus the leading and trailing ads.
     */
    public int getDisplayCount(int dataItemCount) {
        if (dataItemCount == 0) {
            return 0;
        }
        int displayCount = dataItemCount;
        if (adsEnabled) {
            for (int adIndex = 0; adIndex < adPositions.length; adIndex++) {
                if (dataItemCount >= adPositions[adIndex] - adIndex) {
                    displayCount++;
                }
            }
        }
        return displayCount + leadingAdCount + trailingAdCount;
    }

    /**
     * Rows inside the leading block are never in-list ads; other rows are compared after the
     * leading offset is removed.
     */
    public boolean isAdPosition(int displayPosition) {
        if (displayPosition < leadingAdCount || !adsEnabled) {
            return false;
        }

        displayPosition -= leadingAdCount;
        for (int adPosition : adPositions) {
            if (displayPosition < adPosition) {
                return false;
            }
            if (displayPosition == adPosition) {
                return true;
            }
        }
        return false;
    }


    public boolean isInLeadingAds(int itemPosition) {
        return itemPosition < leadingAdCount;
    }

    /**
     * True for the last trailingAdCount rows. With 20 data items, no leading ads and one trailing
     * ad, getDisplayCount gives 22 and only position 21 matches.
     */
    public boolean isInTrailingAds(int itemPosition, int dataItemCount) {
        return trailingAdCount > 0 && itemPosition >= getDisplayCount(dataItemCount) - trailingAdCount;
    }

    /**
     * Loads the ad at once and keeps the container so that destroyAdContainers can release it
     * later.
     */
    public NativeAdsContainer createNativeAdContainer(int layoutId) {
        NativeAdsContainer container = new NativeAdsContainer(context);
        container.setGroupName("ADMOB_NATIVE_BANNER");
        container.setAutoControl(false);
        container.setInflateLayoutId(layoutId);
        container.loadAd();
        adContainers.add(container);
        return container;
    }

    public void setTrailingAdCount(int count) {
        trailingAdCount = count;
    }

    public void setLeadingAdCount(int count) {
        leadingAdCount = count;
    }

    public void destroyAdContainers() {
        for (Object obj : adContainers) {
            ((NativeAdsContainer) obj).destroy();
        }
    }

    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    /**
     * The item view must be a NativeAdsContainer. The holder listens for that container's ad view
     * being replaced and themes each new view with adStyle.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder implements ThemeChangeListener,
            NativeAdsContainer.OnNativeViewChangedListener {
        /**
         * Starts as the theme that is current when the holder is built; updateAdStyle can replace
         * it.
         */
        private Theme adStyle = ThemeManager.getInstance().getTheme();

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            ((NativeAdsContainer) itemView).setOnNativeViewChangedListener(this);
        }

        /**
         * Returns true only for the four ad tags, giving them low-alpha black or white ARGB tints
         * picked by isLightText. Views tagged nativeAdFlag must be TextViews.
         */
        @Override
        public boolean applyThemeToView(Theme theme, Object tag, View view) {
            if ("nativeAdButton".equals(tag)) {
                int strokeWidth = DensityUtil.dp2px(view.getContext(), 2.0f);
                ViewUtils.setBackground(view, DrawableUtil.createRoundDrawable(ResUtil.getColor(view.getContext(), R.color.appwall_color_install_green), 0x1affffff, strokeWidth));
                return true;
            } else if ("nativeAdBackground".equals(tag)) {
                view.setBackgroundColor(theme.isLightText() ? 0x0d000000 : 0x0dffffff);
                return true;
            } else if ("nativeAdDivider".equals(tag)) {
                view.setBackgroundColor(theme.isLightText() ? 0x1a000000 : theme.isCustom() || theme.isPictureTheme() ? 0x1affffff : 0x33ffffff);
                return true;
            } else if ("nativeAdFlag".equals(tag)) {
                ((TextView) view).setTextColor(theme.getTextColor());
                view.setBackgroundColor(theme.isLightText() ? 0x1a000000 : 0x33ffffff);
                return true;
            }
            return false;
        }

        @Override
        public void onNativeViewChanged(NativeAdView adView) {
            if (adView != null) {
                ThemeManager.getInstance().applyTheme(adView, adStyle, this);
            }
        }

        /**
         * A null theme keeps the previous adStyle, but the style is still reapplied to the whole
         * item view.
         */
        public void updateAdStyle(Theme theme) {
            if (theme != null) {
                this.adStyle = theme;
            }
            ThemeManager.getInstance().applyTheme(itemView, adStyle, this);
        }
    }

}
