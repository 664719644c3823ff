package com.prisario.base.activity;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.ApplicationHolder;

import loading.LoadingController;

/**
 * Activity base of the library: builds the content from getLayoutId, runs the pre-create hook and
 * the system bar setup, and tells whether the activity was recreated from a saved state.
 */
public abstract class BActivity extends AppCompatActivity {
    /** True once the first activity of the process has called onAppAttached. */
    private static boolean appAttached;

    protected View rootView;
    protected LoadingController loadingController;
    private boolean recreated;

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected View createContentView() {
        return getLayoutInflater().inflate(getLayoutId(), null);
    }

    /**
     * Runs after super.onCreate and before the content is built. Returning true stops the creation
     * there: no content, no listener (the override finishes the activity itself when it has to).
     */
    protected boolean onPreCreate(Bundle savedInstanceState) {
        return false;
    }

    protected void setupSystemBars(Bundle savedInstanceState) {
    }

    /** Whether the content draws under the status and navigation bars. */
    protected boolean isTranslucentBarsEnabled() {
        return true;
    }

    /** Registers the activity for the player callbacks once its content exists. */
    protected void registerPlayerListener() {
    }

    /** Called once per process, by the first activity created. */
    public void onAppAttached(Application application) {
        ApplicationHolder.getInstance().init(application);
    }

    public void onLoadingChanged(boolean loading) {
    }

    public void onPageSelected(int position) {
    }

    public boolean isRecreated() {
        return recreated;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        recreated = savedInstanceState != null;
        if (!appAttached) {
            appAttached = true;
            onAppAttached(getApplication());
        }
        super.onCreate(savedInstanceState);
        if (onPreCreate(savedInstanceState)) {
            return;
        }
        setupSystemBars(savedInstanceState);
        View view = createContentView();
        rootView = view;
        setContentView(view);
        initView(view, savedInstanceState);
        registerPlayerListener();
    }
}
