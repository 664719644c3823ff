package task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds named tasks until their owner is ready, then runs them in the order they were added.
 * Used on the main thread only.
 */
public class TaskRunner {

    /**
     * A task with a name; a newer task may replace a pending one with the same name.
     */
    public abstract static class NamedTask implements Runnable {
        private final String name;

        public NamedTask(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final List<NamedTask> pending = new ArrayList<>();

    public TaskRunner() {
    }

    /**
     * Queues the task. With replace true, a pending task of the same name is dropped first, so
     * only the latest one runs.
     */
    public void add(NamedTask task, boolean replace) {
        if (replace) {
            Iterator<NamedTask> iterator = pending.iterator();
            while (iterator.hasNext()) {
                NamedTask queued = iterator.next();
                if (queued.getName() != null && queued.getName().equals(task.getName())) {
                    iterator.remove();
                }
            }
        }
        pending.add(task);
    }

    public void clear() {
        pending.clear();
    }

    public void runPending() {
        if (pending.isEmpty()) {
            return;
        }
        List<NamedTask> tasks = new ArrayList<>(pending);
        pending.clear();
        for (NamedTask task : tasks) {
            task.run();
        }
    }
}
