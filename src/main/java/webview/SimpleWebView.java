/*
 * Wraps a WebView with JavaScript and DOM storage turned on, a client that reports whether back
 * and forward are possible, and pause, resume and release helpers. Callers register a listener,
 * load pages with loadPage, pair pause and resume with their own lifecycle, and call release last.
 */
package webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that keeps its pages inside itself and reports when its back/forward history
 * changes.
 */
public class SimpleWebView extends WebView {

    /** Told whether the view can go back or forward after each page. */
    public interface OnStackChangedListener {
        void onStackChanged(boolean canGoBack, boolean canGoForward);
    }

    private OnStackChangedListener stackChangedListener;

    public SimpleWebView(Context context) {
        super(context);
        init();
    }

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Both callbacks notify because a history update and a finished page can each change
        // whether going back or forward is possible; the listener may therefore hear the same
        // state twice.
        setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                notifyStackChanged();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                notifyStackChanged();
            }
        });
    }

    public void setOnStackChangedListener(OnStackChangedListener listener) {
        this.stackChangedListener = listener;
    }

    public void loadPage(String url) {
        loadUrl(url);
    }

    public boolean canGoBackPage() {
        return canGoBack();
    }

    public void goBackPage() {
        if (canGoBack()) {
            goBack();
        }
    }

    public void resume() {
        onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        resumeTimers();
    }

    public void pause() {
        onPause();
        pauseTimers();
    }

    /**
     * Stops loading and frees the view; it cannot be used afterwards.
     */
    public void release() {
        // The listener is dropped and a plain client set before destroy, so no callback from a
        // load still in progress reaches the listener.
        stackChangedListener = null;
        stopLoading();
        setWebViewClient(new WebViewClient());
        destroy();
    }

    private void notifyStackChanged() {
        if (stackChangedListener != null) {
            stackChangedListener.onStackChanged(canGoBack(), canGoForward());
        }
    }
}
