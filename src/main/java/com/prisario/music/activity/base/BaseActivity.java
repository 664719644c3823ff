package com.prisario.music.activity.base;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import executor.ThreadPool;

import media.music.musicplayer.mp3player.R;

import skin.Theme;

import theme.ThemeManager;

/**
 * Base of the app's screens. The content from getLayoutId sits over an image view that shows the
 * theme background; the class also runs background loads (loadInBackground, then onDataLoaded on
 * the main thread) and swaps the fragment of the main container.
 */
public abstract class BaseActivity extends BMusicActivity {
    /** The layout inflated from getLayoutId, without the background frame around it. */
    protected View contentView;
    protected ImageView backgroundView;
    protected boolean isLandscape;
    private boolean dataChanged;
    private Dialog loadingDialog;
    /** The theme last applied, which may be a preview rather than the current one. */
    private Theme appliedTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the content is built, since getLayoutId may pick a landscape layout.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        super.onCreate(savedInstanceState);
        // No content exists when onPreCreate stopped the creation.
        if (contentView != null) {
            applyTheme(ThemeManager.getInstance().getTheme());
        }
    }

    @Override
    protected View createContentView() {
        FrameLayout frame = new FrameLayout(this);
        backgroundView = new ImageView(this);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(backgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView = super.createContentView();
        frame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = frame;
        return frame;
    }

    /** Colour of the status bar for this theme; transparent lets the theme background show. */
    protected int getStatusBarColor(Theme theme) {
        return 0;
    }

    /** Colour laid over the theme background of this screen; 0 for none. */
    protected int getBackgroundMaskColor(Theme theme) {
        return 0;
    }

    /** The view that takes the top inset under the status bar, or null for the whole content. */
    protected View getTranslucentView() {
        return null;
    }

    @Override
    protected View getContentView() {
        View view = getTranslucentView();
        return view != null ? view : super.getContentView();
    }

    /**
     * Reads what the screen needs (intent extras, saved state) before its content is built.
     * Returning false finishes the activity.
     */
    protected boolean prepareData(Bundle savedInstanceState) {
        return true;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        if (super.onPreCreate(savedInstanceState)) {
            return true;
        }
        if (!prepareData(savedInstanceState)) {
            finish();
            return true;
        }
        return false;
    }

    public boolean isLockScreenActivity() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /** Shows the window background of the applied theme behind the content. */
    protected void applyBackground() {
        if (backgroundView == null) {
            return;
        }
        Theme theme = appliedTheme != null ? appliedTheme : ThemeManager.getInstance().getTheme();
        backgroundView.setImageDrawable(theme.getWindowBackground());
        int maskColor = getBackgroundMaskColor(theme);
        if (maskColor != 0) {
            backgroundView.setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            backgroundView.clearColorFilter();
        }
        backgroundView.setVisibility(backgroundView.getDrawable() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void applyTheme(Theme theme) {
        appliedTheme = theme;
        applyBackground();
        super.applyTheme(theme);
        getWindow().setStatusBarColor(getStatusBarColor(theme));
    }

    /** False once the activity is going away, when a dialog can no longer be shown. */
    public boolean canShowDialog() {
        return !isDestroyed() && !getSupportFragmentManager().isStateSaved();
    }

    /** Hands an event to this screen's onEvent. */
    public void postEvent(Object event) {
        onEvent(event);
    }

    /** Puts the fragment in the main container, then lets the screen rebind to it. */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        refreshFragmentState();
    }

    /** The fragment of the main container changed: the floating views go to the new one. */
    public void refreshFragmentState() {
    }

    /** Marks that this screen changed data, so it finishes with RESULT_OK. */
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public void finish() {
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /** Shows or hides a modal spinner over the screen. */
    public void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new AlertDialog.Builder(this).setView(new ProgressBar(this)).setCancelable(false).create();
            }
            loadingDialog.show();
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /** Runs at every start, after the permission check of BMusicActivity. */
    protected void onStartSync() {
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    /** The orientation or the multi-window state changed; isLandscape is already updated. */
    protected void onMultiWindowChanged(boolean isMultiWindow) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartSync();
        onVisibilityChanged(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        onVisibilityChanged(false);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape != isLandscape) {
            isLandscape = landscape;
            onMultiWindowChanged(isInMultiWindowMode());
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        onMultiWindowChanged(isInMultiWindowMode);
    }

    /** Starts the background load with no argument. */
    protected void loadData() {
        loadData(null);
    }

    /**
     * Runs loadInBackground(param) on the shared pool and hands the result to onDataLoaded on the
     * main thread, unless the activity was destroyed meanwhile.
     */
    protected void loadData(final Object param) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadInBackground(param);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            onDataLoaded(param, result);
                        }
                    }
                });
            }
        });
    }

    protected Object loadInBackground(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object result) {
    }

    @Override
    public void reloadData() {
        loadData();
    }
}
