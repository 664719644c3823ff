/*
 * Stand-in for the native ad container of the maker's ad library. It is an empty view that never
 * loads an ad, so it never reports a native ad view.
 */
package ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdsContainer extends FrameLayout {
    private OnNativeViewChangedListener listener;

    public interface OnNativeViewChangedListener {
        void onNativeViewChanged(NativeAdView adView);
    }

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public void setGroupName(String groupName) {
    }

    public void setAutoControl(boolean autoControl) {
    }

    public void setInflateLayoutId(int layoutId) {
    }

    /** No ad is served here. */
    public void loadAd() {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        this.listener = listener;
    }
}
