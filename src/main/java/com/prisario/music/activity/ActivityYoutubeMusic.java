/*
 * Shows YouTube's mobile search results for a text passed through start, inside a SimpleWebView
 * under a themed toolbar. onPreCreate reads the text before initView builds the search URL. The
 * web view's page history drives both the toolbar back item and the Back key. The lifecycle
 * callbacks pause, resume and release the web view.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.prisario.music.activity.base.BaseActivity;
import webview.SimpleWebView;

import util.DensityUtil;
import util.DrawableUtil;
import util.ResUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

import app.common.ToolbarStyler;

import skin.Theme;
import theme.ThemeManager;

import webview.WebViewStyler;

public class ActivityYoutubeMusic extends BaseActivity {
    private SimpleWebView webView;
    private String searchText;
    private MenuItem lyricBackItem;

    public static void start(Context context, String text) {
        Intent intent = new Intent(context, ActivityYoutubeMusic.class);
        // The same key is read back in onPreCreate.
        intent.putExtra("KEY_TEXT", text);
        ResUtil.start(context, intent);
    }

    @Override
    protected boolean isStatusBarLight(Theme configuration) {
        return configuration.isLightText();
    }

    @Override
    protected boolean isTranslucentBarsEnabled() {
        return true;
    }

    @Override
    protected int getBackgroundMaskColor(Theme configuration) {
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_youtube_music;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        /*Init Toolbar*/
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_from_youtube);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_net_close);
        toolbar.setNavigationOnClickListener(view1 -> finish());
        ToolbarStyler.applyStyle(toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_lyric_net_search);
        // The back item steps the page history when possible. Returning false reports the click as
        // not consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_lyric_back) {
                if (webView.canGoBackPage())
                    webView.goBackPage();
            }
            return false;
        });
        lyricBackItem = toolbar.getMenu().findItem(R.id.menu_lyric_back);
        int tintColor = ThemeManager.getInstance().getTheme().getIconColor();
        MenuItemCompat.setIconTintList(lyricBackItem, ColorStateList.valueOf(tintColor));

        /*Init Search Engine*/
        webView = view.findViewById(R.id.lrc_web_view);
        int radius = DensityUtil.dp2px(this, 16F);
        WebViewStyler.setCornerRadius(webView, radius);
        // The back item is visible only while the page history has an earlier entry.
        webView.setOnStackChangedListener((canBack, canForward) -> {
            if (lyricBackItem != null)
                lyricBackItem.setVisible(canBack);
        });
        // Uri.encode escapes the search text, so spaces and symbols in a title stay inside the
        // query parameter.
        String url = "https://m.youtube.com/results?search_query=" + Uri.encode(searchText);
        webView.loadPage(url);
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Runs before initView, so searchText is set by the time the URL is built; a missing extra
        // falls back to "Unknown".
        if (getIntent() != null)
            searchText = getIntent().getStringExtra("KEY_TEXT");

        if (searchText == null)
            searchText = "Unknown";

        return super.onPreCreate(savedInstanceState);
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        if ("simpleWebProgressBar".equals(tag)) {
            Drawable drawable = DrawableUtil.createProgressDrawable(0x1A000000, 0xFFEE980D, 16);
            ((ProgressBar) view).setProgressDrawable(drawable);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (params != null) {
                params.leftMargin = params.rightMargin = DensityUtil.dp2px(this, 20f);
                view.setLayoutParams(params);
            }
            return true;
        } else if ("simpleWebView".equals(tag) || "simpleWebViewContainer".equals(tag) || "simpleWebErrorContainer".equals(tag)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;
        } else if ("lyricTipView".equals(tag)) {
            Drawable drawable = DrawableUtil.createRoundDrawable(DensityUtil.dp2px(this, 12f), 0xFFEE980D);
            ViewUtils.setBackground(view, drawable);
            return true;
        } else if ("titleBackgroundColor".equals(tag) && !theme.isLightText() && !theme.isDefaultTheme()) {
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null)
            webView.release();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only when there is no earlier
        // page.
        if (webView.canGoBackPage())
            webView.goBackPage();
        else
            super.onBackPressed();
    }
}
