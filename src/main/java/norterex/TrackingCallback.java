/*
 * Answer handler for the SVN local-branch question. The first choice clears trackingDeclined and
 * the second sets it; both then run the waiting task, so the flow resumes either way.
 */
package norterex;

class TrackingCallback extends ChoiceCallback
{
  final Runnable waitTask;
  final TrackingConfigurer trackingConfigurer;

  TrackingCallback(TrackingConfigurer trackingConfigurer, Runnable waitTask)
  {
    this.trackingConfigurer = trackingConfigurer;
    this.waitTask = waitTask;
  }

  @Override
  protected void onFirstChoice()
  {
    trackingConfigurer.trackingDeclined = false;
    waitTask.run();
  }

  @Override
  protected void onSecondChoice()
  {
    trackingConfigurer.trackingDeclined = true;
    waitTask.run();
  }
}
