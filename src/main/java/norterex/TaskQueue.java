/*
 * Front end over a TaskPipeline. Runnables go in as they are, while Jobs are wrapped in a
 * QueuedTask with a RepoSettings callback, and every submit, enqueue and execute overload ends in
 * one of the two schedule methods. pendingCount and needsFlush are shared with TaskQueueListener.
 * Once the pipeline goes idle with no Job pending, it lets listeners hear onEnd after the onStart
 * that submitFor posted on the UI thread. cancelAll drops queued work and cancels the running job
 * through the cancelable flag.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaskQueue implements Scheduler, BackgroundContext, TaskHandle, RepositoriesView.Queue, commandRunner {
  final ProgressDisplay monitor;
  final BusyIndicator executor;
  private final List<TaskListener> listeners = new ArrayList<>();
  private final Set<Object> waitingKeys = new HashSet<>();

  private final RepoSettings defaultCallback;
  private final TaskPipeline queue;
  /**
   * Raised for each submitted Job and lowered by cancelAll for each dropped QueuedTask.
   * TaskQueueListener reads it under this object's lock and holds back onEnd while it is above
   * zero.
   */
  int pendingCount;
  /**
   * cancelCurrent reads this under this object's lock and does nothing while it is null.
   */
  CancelableFlag cancelable;
  /**
   * Set on the UI thread when a Job's start is announced and cleared by TaskQueueListener on idle,
   * so onEnd fires only after some start.
   */
  boolean needsFlush;

  @Nullable
  public static Job unwrap(@NotNull Runnable runnable) {
    // Only QueuedTask wrappers yield a Job; any other Runnable gives null.
    if (runnable instanceof QueuedTask) {
      return ((QueuedTask) runnable).task;
    }
    return null;
  }

  public TaskQueue(@NotNull ProgressDisplay monitor,
                   @NotNull BusyIndicator executor,
                   @NotNull RepoSettings defaultCallback) {
    super();

    this.monitor = monitor;
    this.executor = executor;
    this.defaultCallback = defaultCallback;
    this.queue = new TaskPipeline(new TaskQueueListener(this));
  }

  @Override
  public void schedule(@NotNull Runnable task) {
    queue.submit(task, false, true);
  }

  @Override
  public void schedule(@NotNull Job job) {
    submitFor(null, job);
  }

  public void submitFor(@Nullable DialogParent parent, @NotNull Job job) {
    synchronized (this) {
      // Counted before the task is queued, so an idle check that runs in between still sees
      // pending work and does not fire onEnd early.
      ++pendingCount;
    }
    // Posted to the UI thread, so listeners receive onStart there.
    UiThread.invokeLater(() -> {
      notifyStart();
      needsFlush = true;
    });
    // A dialog parent gets its own DialogSettings; without one, the shared default callback is
    // used.
    RepoSettings callback = parent != null
                            ? new DialogSettings(parent)
                            : defaultCallback;
    schedule(new QueuedTask(this, job, callback));
  }

  public void addListener(@NotNull TaskListener l) {
    listeners.add(l);
  }

  public boolean isBusy() {
    return queue.isBusy();
  }

  public void cancelCurrent() {
    synchronized (this) {
      if (cancelable != null) {
        cancelable.cancel();
      }
    }
  }

  public void flush() {
    queue.flush();
  }

  public void submit(@NotNull Job job) {
    schedule(job);
  }

  public void enqueue(@NotNull Runnable task) {
    schedule(task);
  }

  @Override
  public void execute(@NotNull Runnable task) {
    schedule(task);
  }

  public void enqueue(@NotNull Job job) {
    schedule(job);
  }

  @Override
  public void enqueue(@NotNull AbstractJob operation) {
    schedule(operation);
  }

  /**
   * Queues the job unless a job with the same key is still waiting; that one does the same work
   * once it runs.
   */
  public void enqueue(@NotNull Object key, @NotNull Job job) {
    synchronized (waitingKeys) {
      // Example: enqueue(k, a) and then enqueue(k, b) before a starts makes the second add fail,
      // so b is dropped. Once a starts, k is released, and a later enqueue(k, c) is queued again.
      if (!waitingKeys.add(key)) {
        return;
      }
    }
    schedule((progress, monitor) -> {
      synchronized (waitingKeys) {
        // The key is released before the job runs, so a request arriving during the run is queued
        // anew instead of being merged into work already under way.
        waitingKeys.remove(key);
      }
      return job.run(progress, monitor);
    });
  }

  public boolean isActive() {
    return isBusy();
  }

  /**
   * Drops the jobs that have not started and cancels the running one.
   */
  public void cancelAll() {
    Runnable next;
    // Drains the pipeline. Only QueuedTask entries were counted in pendingCount, so plain
    // Runnables leave it unchanged.
    while ((next = takeNext()) != null) {
      if (next instanceof QueuedTask) {
        synchronized (this) {
          --pendingCount;
        }
      }
    }
    synchronized (waitingKeys) {
      // The dropped wrappers never run, so their keys would otherwise stay blocked for good.
      waitingKeys.clear();
    }
    cancelCurrent();
  }

  @Override
  public void cancel() {
    cancelAll();
  }

  public void stop() {
    cancelAll();
  }

  /**
   * Stops the queue for good: pending jobs are dropped and no new ones are accepted.
   */
  public void dispose() {
    cancelAll();
    // Cancelling first empties the queue and stops the running job before the pipeline shuts down.
    queue.shutdown();
  }

  @Nullable
  public Runnable takeNext() {
    return queue.poll();
  }

  @NotNull
  public List<Runnable> getPending() {
    return queue.getPending();
  }

  private void notifyStart() {
    for (TaskListener l : listeners) {
      l.onStart();
    }
  }

  final void notifyEnd() {
    for (TaskListener l : listeners) {
      l.onEnd();
    }
  }

  private static ProgressDisplay checkedMonitor(ProgressDisplay monitor) {
    // With MonitorFlags off, the display is returned as it is; otherwise it is wrapped so that
    // falling progress throws.
    if (!MonitorFlags.enabled) {
      return monitor;
    }
    return new CheckedMonitor(monitor);
  }
}
