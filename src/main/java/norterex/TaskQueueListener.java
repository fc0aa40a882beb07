package norterex;

/**
 * Turns pipeline idle events into task end notifications on the UI thread.
 */
class TaskQueueListener implements QueueCallbacks {
  final TaskQueue owner;

  TaskQueueListener(TaskQueue owner) {
    this.owner = owner;
  }

  @Override
  public void onSubmit(Runnable r) {
  }

  @Override
  public void onDone(Runnable r) {
  }

  @Override
  public void onIdle() {
    // Posted from the UI thread, so the end comes after what the results (posted before) post in
    // turn, e.g. CommitView's message listener; otherwise the refresh at the end sees stale state.
    UiThread.invokeLater(() -> UiThread.invokeLater(() -> {
      synchronized (owner) {
        // Still more jobs pending, so no end is reported yet.
        if (owner.pendingCount > 0) {
          return;
        }
      }

      if (owner.needsFlush) {
        owner.notifyEnd();
      }
      owner.needsFlush = false;
    }));
  }
}
