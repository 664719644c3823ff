package executor;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A small background executor whose queue is ordered by PriorityTask priority. Plain Runnables
 * are queued with priority 0.
 */
public class TaskExecutor {
    private final ThreadPoolExecutor executor;

    public TaskExecutor() {
        executor = new ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), r -> {
            Thread thread = new Thread(r, "task-executor");
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable instanceof PriorityTask ? runnable : new PriorityTask(0, runnable));
    }
}
