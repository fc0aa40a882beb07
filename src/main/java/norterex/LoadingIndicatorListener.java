/*
 * Marks the log window busy while its loader runs a task, showing a wait text and the busy
 * indicator, and clears both when the task ends.
 */
package norterex;

class LoadingIndicatorListener
  implements TaskListener
{
  final BusyIndicator logTarget;
  final LogView3 owner;
  
  LoadingIndicatorListener(LogView3 owner, BusyIndicator logTarget)
  {
    this.owner = owner;
    this.logTarget = logTarget;
  }
  
  @Override
  public void onStart()
  {
    UiThread.assertUiThread();
    if (owner.isDisposed()) {
      return;
    }
    if (owner.logContent.isBusy()) {
      return;
    }
    owner.logContent.setBusy(true);
    owner.loadingTextView.setText("Please wait");
    logTarget.setBusy(true);
  }
  
  @Override
  public void onEnd()
  {
    UiThread.assertUiThread();
    if (!owner.logContent.isBusy()) {
      return;
    }
    owner.loadingTextView.onFinished();
    // The progress text is finished even if the window is already disposed; only the widget state
    // is left alone then.
    if (owner.isDisposed()) {
      return;
    }
    owner.logContent.setBusy(false);
    logTarget.setBusy(false);
  }
}
