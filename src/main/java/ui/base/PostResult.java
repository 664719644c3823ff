/*
 * Hands a background load's result, with its original input, to the fragment's onDataLoaded,
 * unless the view was destroyed meanwhile.
 */
package ui.base;

class PostResult implements Runnable {
    final BackgroundTask task;
    final Object result;

    PostResult(BackgroundTask backgroundTask, Object obj) {
        task = backgroundTask;
        result = obj;
    }

    @Override
    public void run() {
        if (!task.fragment.isViewDestroyed()) {
            task.fragment.onDataLoaded(task.input, result);
        }
    }
}
