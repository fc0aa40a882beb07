package norterex;

import com.miratra.q.core.prop.QPropDescB;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Progress bar in the status area, copied into the taskbar when the option is on.
 */
public final class TaskbarProgressMonitor implements ProgressIndicator {
  /**
   * <p>This option configures whether the status bar's progress also is
   * replicated in the task bar.
   */
  private final static boolean showInTaskbar = new @QPropDescB(key = "progress.showInTaskbar", def = true, desc = "This option configures whether the status bar's progress also is replicated in the task bar.") ShowInTaskbarProp().getValue();

  private final ProgressIndicator progressBar;
  private final TaskbarProgress taskbarProgress;

  public TaskbarProgressMonitor(@NotNull Composite parent) {
    super();

    progressBar = ProgressFactory.create(parent);
    // Null when the taskbar option is off; every taskbar call checks for this.
    taskbarProgress = showInTaskbar
                      ? TaskbarProgress.create(parent.getShell())
                      : null;

    reset();
  }

  /**
   * Shows the monitor and sets the progress by values. Call only from the UI
   * thread.
   */
  @Override
  public void setProgress(long value, long maxValue) {
    UiThread.checkThread();
    Assertions.check(value >= 0);
    Assertions.check(maxValue >= 0);
    // Requires 0 <= value <= maxValue.
    Assertions.check(value <= maxValue);
    if (progressBar.getControl().isDisposed()) {
      return;
    }

    if (progressBar.getControl().getVisible()) {
      progressBar.setProgress(value, maxValue);
    } else {
      // A hidden bar is initialised instead of updated, then shown.
      progressBar.initProgress(value, maxValue);
      progressBar.getControl().setVisible(true);
    }

    updateTaskbar(value, maxValue);
  }

  @Override
  public void initProgress(long value, long maxValue) {
    setProgress(value, maxValue);
  }

  @Override
  public Control getControl() {
    return progressBar.getControl();
  }

  /**
   * Sets the monitor to the initial state (hidden and resets the progress). Call only
   * from the UI thread.
   */
  public void reset() {
    UiThread.checkThread();
    progressBar.getControl().setVisible(false);
    progressBar.initProgress(0, 1);
    if (taskbarProgress != null) {
      taskbarProgress.reset();
    }
  }

  public boolean isDisposed() {
    return progressBar.getControl().isDisposed();
  }

  private void updateTaskbar(long value, long maxValue) {
    if (taskbarProgress == null) {
      return;
    }

    // maxValue 0 means the total is unknown, so the taskbar shows indeterminate progress.
    if (maxValue == 0) {
      taskbarProgress.setIndeterminate();
    } else {
      // Percentage rounded and clamped to 0..100, e.g. 1 of 3 gives 33.
      final int val = MathUtil.clamp(0, (int) Math.round(value * 100.0d / maxValue), 100);
      taskbarProgress.setValue(val);
    }
  }
}
