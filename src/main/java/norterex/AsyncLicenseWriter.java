/*
 * Hands license bytes to ResourceManager as a LicenseWriteTask, so the write runs in a submitted
 * task rather than inline.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AsyncLicenseWriter extends LicenseWriterBase
{
  final LicenseController controller;

  AsyncLicenseWriter(final LicenseController controller)
  {
    super(controller);
    this.controller = controller;
  }

  @Override
  public void writeLicense(@NotNull final byte[] bytes)
  {
    ResourceManager.submit(new LicenseWriteTask(this, bytes));
  }
}
