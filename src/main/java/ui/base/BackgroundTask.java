/*
 * Runs a fragment's loadInBackground on a pool thread and posts the result to the UI thread as a
 * PostResult. The view-destroyed checks before and after the load skip both the work and the
 * delivery once the view is gone.
 */
package ui.base;

import android.app.Activity;

class BackgroundTask implements Runnable {
    final BaseFragment fragment;
    final Object input;

    BackgroundTask(BaseFragment fragment, Object obj) {
        this.fragment = fragment;
        input = obj;
    }

    @Override
    public void run() {
        if (!fragment.isViewDestroyed()) {
            Object doInBackground = fragment.loadInBackground(input);
            if (!fragment.isViewDestroyed()) {
                Activity activity = fragment.activity;
                if (activity != null) {
                    activity.runOnUiThread(new PostResult(this, doInBackground));
                }
            }
        }
    }
}
