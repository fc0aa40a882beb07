/*
 * Adapts a ProgressDisplay for a task. Progress values are posted to the UI thread before they
 * reach the wrapped display, while text goes straight through. A BusyState, created as busy,
 * tracks the task. onDispose and onFinished both end in reset, which clears the busy flag and the
 * text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractProgressTask implements ViewBase, BusyIndicator, ProgressDisplay {
  private final BusyState busy;
  private final ProgressDisplay monitor;

  protected AbstractProgressTask(@NotNull ProgressDisplay monitor) {
    this.busy = new BusyState(true);
    this.monitor = monitor;
  }

  @Override
  public void setProgress(final long value, final long maxValue) {
    UiThread.invokeLater(() -> monitor.setProgress(value, maxValue), this);
  }

  @Override
  public void setText(String text) {
    monitor.setText(text);
  }

  @Override
  public void reset() {
    setBusy(false);
    busy.reset();
    setText(null);
  }

  /**
   * The queued work has ended: the progress is cleared.
   */
  public void onFinished() {
    reset();
  }

  public void onDispose() {
    onFinished();
  }

  @Override
  public boolean isBusy() {
    return busy.isBusy();
  }

  @Override
  public void setBusy(boolean busy) {
    this.busy.setBusy(busy);
  }
}
