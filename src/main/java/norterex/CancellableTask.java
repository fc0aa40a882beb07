/*
 * Runs a subclass's perform step only if the controller's page is not disposed; run is final, so
 * every subclass keeps that check.
 */
package norterex;

abstract class CancellableTask implements Runnable
{
  final LicenseController context;

  CancellableTask(final LicenseController context)
  {
    this.context = context;
  }

  protected abstract void perform();

  @Override
  public final void run()
  {
    if (context.isPageDisposed())
      return;
    perform();
  }
}
