/*
 * Puts a local cancel flag in front of another ProgressMonitor. isCancelled reports true once
 * cancel was called here and otherwise asks the delegate, while setCancellable is passed through.
 */
package norterex;

class CancelableFlag implements ProgressMonitor {
  private final ProgressMonitor delegate;
  private boolean cancelled;

  public CancelableFlag(ProgressMonitor delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean isCancelled() {
    synchronized (this) {
      if (cancelled)
        return true;
    }
    return delegate.isCancelled();
  }

  @Override
  public void setCancellable(boolean cancellable) {
    this.delegate.setCancellable(cancellable);
  }

  public void cancel() {
    synchronized (this) {
      this.cancelled = true;
    }
  }
}
