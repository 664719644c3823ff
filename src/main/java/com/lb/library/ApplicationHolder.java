package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;

/**
 * Process-wide holder of the Application, with the one-time "startup done" flag and the exit of
 * the whole app. It finds the Application itself on first use, or is handed it through init.
 */
public final class ApplicationHolder {

    private static final ApplicationHolder INSTANCE = new ApplicationHolder();

    private Application application;
    private boolean initialized;

    private ApplicationHolder() {
    }

    public static ApplicationHolder getInstance() {
        if (INSTANCE.application == null) {
            INSTANCE.init(findApplication());
        }
        return INSTANCE;
    }

    /**
     * Keeps the application and starts tracking its activities. Later calls change nothing.
     */
    public synchronized void init(Application app) {
        if (application == null && app != null) {
            application = app;
            ActivityTracker.getInstance().register(app);
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    /** Whether the process's one-time startup work has been started. */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Quits the app: finishes every open activity and clears the startup flag, so the next
     * launch does the startup work again.
     */
    public void exit() {
        List<Activity> activities = ActivityTracker.getInstance().getActivities();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        initialized = false;
    }

    /**
     * The process's Application, read from the framework's current ActivityThread.
     */
    private static Application findApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
