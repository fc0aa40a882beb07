/*
 * Task that hands its bytes to the controller's onLicenseBytes with flag true, then calls
 * onFinished(true) unless the page was disposed in the meantime.
 */
package norterex;

class LicenseWriteTask extends CancellableTask
{
  final byte[] bytes;
  final AsyncLicenseWriter writer;

  LicenseWriteTask(final AsyncLicenseWriter writer, final byte[] bytes)
  {
    super(writer.controller);
    this.writer = writer;
    this.bytes = bytes;
  }

  @Override
  protected void perform()
  {
    writer.controller.onLicenseBytes(bytes, true);
    if (writer.controller.isPageDisposed())
      return;
    writer.controller.onFinished(true);
  }
}
