package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in creation order and the one most recently brought to the
 * front, through the Application's lifecycle callbacks.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;
    private boolean registered;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        if (!INSTANCE.registered) {
            ApplicationHolder.getInstance();
        }
        return INSTANCE;
    }

    synchronized void register(Application application) {
        if (!registered) {
            registered = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * The activity last started or resumed that is still alive, or null.
     */
    public synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    /** A copy of the live activities, oldest first. */
    synchronized List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        currentActivity = activity;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        currentActivity = activity;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }
}
