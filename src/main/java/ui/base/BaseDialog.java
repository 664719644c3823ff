package ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BActivity;

import executor.ThreadPool;

import util.MainHandler;

/**
 * DialogFragment base typed by its host activity. Subclasses build the content in
 * onCreateContentView; the base reads the arguments, puts the background behind the content and
 * sizes the window (width, dim, animation) when the dialog starts.
 */
public abstract class BaseDialog<T extends BActivity> extends DialogFragment {
    public T activity;
    protected View contentView;

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Reads the fragment arguments; content builders call it before they inflate. */
    public void onReadArguments(Bundle bundle) {
    }

    /** Called once the content view exists. */
    protected void onBindView(View view) {
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    /** Drawn behind the content; null leaves the content's own background. */
    protected Drawable getBackgroundDrawable() {
        return null;
    }

    /** Corner radii (8 values) for a GradientDrawable background; null keeps its own. */
    protected float[] createCornerRadii() {
        return null;
    }

    public boolean isAnimated() {
        return false;
    }

    /** Whether the theme's dialog background is put behind the content. */
    public boolean shouldApplyTheme() {
        return true;
    }

    /** Window animation style, used when isAnimated(); 0 for the default. */
    protected int getAnimationStyle() {
        return 0;
    }

    /** Window width for the configuration; the full width by default. */
    protected int getDialogWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /** Window height for the configuration; WRAP_CONTENT lets the content decide. */
    protected int getDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Soft input mode of the window (WindowManager.LayoutParams.SOFT_INPUT_*); 0 leaves it. */
    protected int getSoftInputMode() {
        return 0;
    }

    /** Asks the content's scrolling parents not to steal touches while a child is dragged. */
    protected void requestDisallowIntercept(boolean disallow) {
        View view = contentView;
        if (view != null && view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /** Called with true when the dialog is shown (started) and false when it stops. */
    public void onVisibilityChanged(boolean visible) {
    }

    /** The activity's manager, for opening the next dialog from this one. */
    public FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails when the host is not the activity type this dialog is written for.
        activity = (T) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateContentView(inflater, container, savedInstanceState);
        // A subclass that wraps its content keeps contentView pointing at the content itself.
        if (contentView == null) {
            contentView = view;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (contentView == null) {
            contentView = view;
        }
        if (shouldApplyTheme()) {
            setDialogBackground(createDialogBackground());
        }
        onBindView(contentView);
    }

    /** getBackgroundDrawable with the corners of createCornerRadii, or null. */
    protected Drawable createDialogBackground() {
        Drawable background = getBackgroundDrawable();
        float[] radii = createCornerRadii();
        if (radii != null && background instanceof GradientDrawable) {
            background = background.mutate();
            ((GradientDrawable) background).setCornerRadii(radii);
        }
        return background;
    }

    /** Puts the drawable behind the content; null leaves the background as it is. */
    protected void setDialogBackground(Drawable background) {
        if (contentView != null && background != null) {
            contentView.setBackground(background);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            setupWindow(dialog, window);
        }
        onVisibilityChanged(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        onVisibilityChanged(false);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setLayout(getDialogWidth(configuration), getDialogHeight(configuration));
        }
    }

    /** Sizes the window and sets its dim, see-through background and animation. */
    protected void setupWindow(Dialog dialog, Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Configuration configuration = getResources().getConfiguration();
        window.setLayout(getDialogWidth(configuration), getDialogHeight(configuration));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(getDimAmount());
        if (isAnimated() && getAnimationStyle() != 0) {
            window.setWindowAnimations(getAnimationStyle());
        }
        if (getSoftInputMode() != 0) {
            window.setSoftInputMode(getSoftInputMode());
        }
    }

    /** Starts the background load with no argument. */
    protected void loadData() {
        loadData(null);
    }

    /**
     * Runs loadInBackground(param) on the shared pool and hands the result to onDataLoaded on the
     * main thread while the dialog still has its view.
     */
    protected void loadData(final Object param) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadInBackground(param);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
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
}
