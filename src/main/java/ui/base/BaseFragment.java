/*
 * Base for the app's fragments. onCreateView records night mode and tablet, builds the view, lets
 * the subclass initialise it, themes it, and registers with the player until onDestroyView.
 * loadData runs loadInBackground on the thread pool and hands the result to onDataLoaded on the UI
 * thread, but only while the view exists. runWhenReady queues named tasks while the fragment is
 * not resumed and runs them in onResume; onDestroyView clears the queue.
 */
package ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BActivity;
import com.prisario.music.activity.base.LocationAwareFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.base.Page;

import executor.ThreadPool;

import player.PlayerManager;

import skin.Theme;
import skin.ThemeChangeListener;

import task.TaskRunner;

import theme.ThemeManager;

import util.ScreenUtils;
import util.MainHandler;

public abstract class BaseFragment<T extends BActivity> extends Fragment implements Page, ThemeChangeListener, LocationAwareFragment {
    /**
     * Set in onAttach, with onCreate and onCreateView falling back to getActivity; getContext
     * returns it.
     */
    protected BActivity activity;
    protected View rootView;
    /**
     * True between onResume and onPause; runWhenReady reads it only on the main thread.
     */
    protected boolean resumed;
    protected boolean nightMode;
    /** Whether the screen is a tablet's, read when the view is created. */
    protected boolean isTablet;
    /**
     * Created lazily by getLifecycleQueue; onResume and onDestroyView skip it while it is null.
     */
    private TaskRunner lifecycleQueue;
    /**
     * Starts true, so loadData does nothing before the first onCreateView.
     */
    private boolean viewDestroyed = true;

    protected abstract int getLayoutId();

    protected View createView(LayoutInflater layoutInflater) {
        // Inflated with no parent, so the layout root's own layout params are not applied.
        return layoutInflater.inflate(getLayoutId(), null);
    }

    protected abstract void initView(View view, LayoutInflater layoutInflater, Bundle bundle);

    public BaseFragment findChildFragment(int id) {
        // getChildFragmentManager throws when the fragment has no host, hence the check. The
        // fragment found must be a BaseFragment or the cast throws.
        if (getHost() == null) {
            return null;
        }
        return (BaseFragment) getChildFragmentManager().findFragmentById(id);
    }

    public FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public TaskRunner getLifecycleQueue() {
        if (lifecycleQueue == null) {
            lifecycleQueue = new TaskRunner();
        }
        return lifecycleQueue;
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    protected void loadData() {
        loadData(null);
    }

    protected void loadData(Object param) {
        // param reaches both loadInBackground and onDataLoaded.
        ThreadPool.getExecutor().execute(new BackgroundTask(this, param));
    }

    protected Object loadInBackground(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object result) {
    }

    protected void onLayoutModeChanged(boolean night) {
    }

    @Override
    public void applyTheme(Theme theme) {
        // Nothing to theme until the view exists.
        if (rootView != null) {
            ThemeManager.getInstance().applyTheme(rootView, theme, this);
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void reloadData() {
        loadData();
    }

    /** Takes over the activity's floating button and locate view; lists override it. */
    @Override
    public void attachFloatingViews(CustomFloatingActionButton floatButton, RecyclerLocationView locationView) {
    }

    public void goBack() {
        activity.onBackPressed();
    }

    // Runs the task on the main thread: at once while resumed, otherwise queued until onResume.
    protected void runWhenReady(final TaskRunner.NamedTask namedTask, final boolean replace) {
        // Off the main thread it reposts itself to the main handler, so resumed and the queue are
        // only touched on the main thread.
        if (!ThreadPool.isMainThread()) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment.this.runWhenReady(namedTask, replace);
                }
            });
        } else if (resumed) {
            namedTask.run();
        } else {
            getLifecycleQueue().add(namedTask, replace);
        }
    }

    @Override
    public Context getContext() {
        // Returns the stored activity, which is null until onAttach, onCreate or onCreateView sets
        // it.
        return activity;
    }

    @Override
    public void onAttach(Activity activity2) {
        // The cast throws ClassCastException if the host activity is not a BActivity.
        activity = (BActivity) activity2;
        super.onAttach(activity2);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean night = ScreenUtils.isNightMode(configuration);
        // onLayoutModeChanged is called only when night mode actually changes.
        if (nightMode != night) {
            nightMode = night;
            onLayoutModeChanged(night);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (activity == null) {
            activity = (BActivity) getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (activity == null) {
            activity = (BActivity) getActivity();
        }
        // Read again for each new view, so onConfigurationChanged compares against the mode this
        // view was built in.
        nightMode = ScreenUtils.isNightMode(activity.getResources().getConfiguration());
        isTablet = ScreenUtils.isTablet(activity);
        View createView = createView(layoutInflater);
        rootView = createView;
        // Cleared before initView, so a loadData call from initView runs.
        viewDestroyed = false;
        initView(createView, layoutInflater, bundle);
        // The fragment gets the player and theme callbacks while its view exists.
        applyTheme(ThemeManager.getInstance().getTheme());
        PlayerManager.getInstance().addListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Set first, so loads still in flight drop their results.
        viewDestroyed = true;
        PlayerManager.getInstance().removeListener(this);
        TaskRunner taskRunner = lifecycleQueue;
        if (taskRunner != null) {
            // Pending tasks are discarded with the view and do not run on a later onResume.
            taskRunner.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        TaskRunner taskRunner = lifecycleQueue;
        if (taskRunner != null) {
            // Tasks queued while paused run now, on the main thread.
            taskRunner.runPending();
        }
    }
}
