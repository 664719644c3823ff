package executor;

/**
 * A Runnable with a priority for TaskExecutor. Higher priorities run first; equal priorities run
 * in the order they were submitted.
 */
public class PriorityTask implements Runnable, Comparable<PriorityTask> {
    private static long nextSequence;

    private final int priority;
    private final Runnable task;
    private final long sequence;

    public PriorityTask(int priority, Runnable task) {
        this.priority = priority;
        this.task = task;
        synchronized (PriorityTask.class) {
            this.sequence = nextSequence++;
        }
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public int compareTo(PriorityTask other) {
        if (priority != other.priority) {
            return priority > other.priority ? -1 : 1;
        }
        return Long.compare(sequence, other.sequence);
    }
}
