package util.async;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs {@link Task}s on a shared {@link Executor}, optionally after a delay.
 *
 * A tagged {@link Task} is held back while another scheduled {@link Task} with the same tag is pending, and is
 * scheduled once that one finishes. {@link Task}s with a name or a tag are kept in a pending list until they run.
 */
public final class TaskScheduler {

    /**
     * The pool has twice as many threads as there are processors. Being a
     * ScheduledExecutorService, it can run delayed tasks.
     */
    public static final Executor scheduledPool     = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);
    /**
     * If this is replaced with an executor that is not a ScheduledExecutorService, scheduling a
     * delayed task throws.
     */
    public static       Executor executor          = scheduledPool;

    /**
     * Guarded by the TaskScheduler.class lock, which both schedule and release hold.
     */
    public static final List<Task> pendingTasks    = new ArrayList<Task> ();

    // Check this to see if the current thread is running a tagged task and for what tag
    // can be null if no tag is used.
    public static final ThreadLocal<String> currentTag = new ThreadLocal<String>();


    public static abstract class Task implements Runnable {

        public String name;
        public String tag;
        public long delayMillis;
        public long runAtMillis;
        public Future<?> future;
        public boolean scheduled;

        public AtomicBoolean started = new AtomicBoolean();

        public Task(String name, long delay, String tag) {
            // An empty name or tag is stored as null, so the task is neither tracked nor held
            // back.
            if (!"".equals(name)) this.name = name;
            // A zero or negative delay leaves delayMillis at 0, and the task is submitted without
            // delay.
            if (delay > 0) {
                this.delayMillis    = delay;
                this.runAtMillis    = System.currentTimeMillis() + delay;
            }
            if (!"".equals(tag)) this.tag = tag;
        }

        public abstract void doWork();

        public void run() {
            // The task's work runs at most once, even if the task is run more than once.
            if (started.getAndSet(true)) {
                return;
            }
            try {
                currentTag.set(tag);
                doWork();
            } finally {
                // Runs even if doWork throws, so a task waiting on this tag is still scheduled.
                release();
            }
        }

        public void release() {
            // A task with no name and no tag was never added to pendingTasks.
            if (name == null && tag == null) {
                return;
            }
            currentTag.set(null);
            synchronized (TaskScheduler.class) {
                pendingTasks.remove(this);
                // Schedule the tagged task if paused by this one
                if (tag != null) {
                    Task waiting = null;
                    int count = pendingTasks.size();
                    // Takes the first waiting task with this tag, so same-tag tasks run in the
                    // order they were scheduled.
                    for (int i = 0; i < count; i++) {
                        if (tag.equals(pendingTasks.get(i).tag)) {
                            waiting = pendingTasks.remove(i);
                            break;
                        }
                    }
                    if (waiting != null) {
                        if (waiting.delayMillis != 0) {
                            // A delayed waiter gets the time left until its own runAtMillis,
                            // floored at 0. For example, runAtMillis 5000 with the clock at 4200
                            // gives 800 ms. A waiter with no delay runs at once.
                            waiting.delayMillis = Math.max(0, waiting.runAtMillis - System.currentTimeMillis());
                        }
                        // Re-entering schedule while holding the class lock works because Java
                        // monitors are reentrant.
                        schedule(waiting);
                    }
                }
            }
        }
    }

    /**
     * Schedule a {@link Task} for execution, after its delay if it has one. A tagged {@link Task} is only kept
     * pending while another scheduled {@link Task} with the same tag has not finished yet.
     * @param task The {@link Task} to execute.
     */
    public static synchronized void schedule(Task task) {

        Future<?> future = null;

        // A held-back tagged task is only added to pendingTasks, with scheduled false and a null
        // future.
        final boolean hasTag = task.tag != null;
        boolean tagPending = false;
        if (hasTag) {
            for (Task pending : pendingTasks) {
                // Only tasks already handed to the executor block; held-back ones do not.
                if (pending.scheduled && task.tag.equals(pending.tag)) {
                    tagPending = true;
                    break;
                }
            }
        }
        if (!hasTag || !tagPending){

            task.scheduled = true;

            // If the executor cannot schedule, the exception is thrown before the task is added to
            // pendingTasks.
            if (task.delayMillis > 0) {
                if (executor instanceof ScheduledExecutorService) {
                    future = ((ScheduledExecutorService)executor).schedule(
                            task,
                            task.delayMillis,
                            java.util.concurrent.TimeUnit.MILLISECONDS
                    );
                } else {
                    throw new IllegalArgumentException(
                            "The executor set does not support scheduling"
                    );
                }
            } else {
                if (executor instanceof ExecutorService) {
                    future = ((ExecutorService)executor).submit(task);
                } else {
                    // A plain Executor gives no Future, so task.future stays null.
                    executor.execute(task);
                }
            }
        }

        if (task.name != null || task.tag != null) {
            // If a task started before this check, it is not added. Release needs this lock, so it
            // cannot remove the task before the add.
            if (!task.started.get()) {
                task.future = future;
                pendingTasks.add(task);
            }
        }

    }
}
