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
    UiThread.invokeLater(() -> {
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
    });
  }
}
