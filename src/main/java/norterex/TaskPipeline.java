package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs tasks one at a time, in order, on a background thread of its own.
 */
public final class TaskPipeline {
    private static final Log log = LogFactory.get("norterex.command");

    private final QueueCallbacks callbacks;
    private final Deque<Entry> pending = new ArrayDeque<>();
    @Nullable
    private Runnable running;
    @Nullable
    private Thread worker;
    private boolean disposed;

    public TaskPipeline(@NotNull QueueCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Queues the task; an urgent one runs before the tasks already waiting. The callbacks hear
     * about a reported task when it is queued and when it is done.
     */
    public void submit(@NotNull Runnable task, boolean urgent, boolean reported) {
        synchronized (this) {
            if (disposed) {
                return;
            }
            Entry entry = new Entry(task, reported);
            if (urgent) {
                pending.addFirst(entry);
            } else {
                pending.addLast(entry);
            }
            if (reported) {
                callbacks.onSubmit(task);
            }
            if (worker == null) {
                worker = new Thread(this::drain, "Task pipeline");
                worker.setDaemon(true);
                worker.start();
            }
        }
    }

    public synchronized boolean isBusy() {
        return running != null || !pending.isEmpty();
    }

    /**
     * Waits until every task queued so far has run.
     */
    public void flush() {
        synchronized (this) {
            while (worker != null && worker != Thread.currentThread()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Removes and returns the next task that has not started yet.
     */
    @Nullable
    public synchronized Runnable poll() {
        Entry entry = pending.pollFirst();
        return entry != null ? entry.task : null;
    }

    @NotNull
    public synchronized List<Runnable> getPending() {
        List<Runnable> tasks = new ArrayList<>(pending.size());
        for (Entry entry : pending) {
            tasks.add(entry.task);
        }
        return tasks;
    }

    /**
     * Drops the waiting tasks and accepts no new ones; the running task finishes.
     */
    public synchronized void shutdown() {
        disposed = true;
        pending.clear();
    }

    private void drain() {
        while (true) {
            Entry entry;
            Runnable task;
            synchronized (this) {
                entry = pending.pollFirst();
                task = entry != null ? entry.task : null;
                running = task;
                if (task == null) {
                    worker = null;
                    notifyAll();
                    break;
                }
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                log.error("Queued task failed", e);
            } catch (Throwable e) {
                // An Error must not end the worker while it is still set: no later task would run.
                ErrorReporter.report(e);
            } finally {
                synchronized (this) {
                    running = null;
                }
            }
            if (entry.reported) {
                callbacks.onDone(task);
            }
        }
        callbacks.onIdle();
    }

    private static final class Entry {
        final Runnable task;
        final boolean reported;

        Entry(Runnable task, boolean reported) {
            this.task = task;
            this.reported = reported;
        }
    }
}
