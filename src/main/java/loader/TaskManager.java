/*
 * Keeps one shared list of tasks in flight, guarded by its own lock. execute adds a task, loads it
 * on a pool thread, then posts to the main thread, which drops it from the list and calls the
 * callback. cancel flags and drops every listed task whose tag matches.
 */
package loader;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import executor.ThreadPool;

/**
 * Runs LoadTasks in the background and hands their results to the callbacks on the main thread.
 * Tasks can be cancelled by tag; a cancelled task delivers nothing.
 */
public class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();

    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread called
     * execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Locked on every access, because execute, cancel and delivery can run on different threads.
     */
    private final List<LoadTask> running = new ArrayList<>();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public void execute(final LoadTask task) {
        synchronized (running) {
            running.add(task);
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Cancelling does not stop this load; the flag is read only before delivery, so a
                // cancelled task still loads in full.
                final Result result = task.load();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (running) {
                            running.remove(task);
                        }
                        if (!task.isCancelled() && task.getCallback() != null) {
                            task.getCallback().onResult(result);
                        }
                    }
                });
            }
        });
    }

    public void cancel(String tag) {
        synchronized (running) {
            Iterator<LoadTask> iterator = running.iterator();
            while (iterator.hasNext()) {
                LoadTask task = iterator.next();
                // A null tag matches nothing, so tasks built without a tag cannot be cancelled
                // here.
                if (tag != null && tag.equals(task.getTag())) {
                    task.cancel();
                    iterator.remove();
                }
            }
        }
    }
}
