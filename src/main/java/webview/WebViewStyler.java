/*
 * Clips a WebView to a rounded rectangle of the given radius through its outline.
 */
package webview;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.webkit.WebView;

/**
 * Rounds the corners of a WebView.
 */
public final class WebViewStyler {

    private WebViewStyler() {
    }

    public static void setCornerRadius(WebView webView, final float radius) {
        webView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is built from the view's current size each time it is asked for, so
                // the rounding follows later resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        webView.setClipToOutline(true);
    }
}
