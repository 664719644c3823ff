/*
 * Stand-in for the native ad view of the mobile ads SDK. No ad is served, so none is ever made; it
 * exists as the type the ad rows are written against.
 */
package ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }
}
