/*
 * Last step of the certificate-only path. It runs the base task logic, then the login flow's
 * completion callback.
 */
package norterex;

class CertificatePasswordSavedStep extends AbstractTask {
  CertificatePasswordSavedStep(CertificatePasswordSaveStep parent) {
    this.parent = parent;
  }

  @Override
  public void execute() {
    super.execute();
    parent.parent.onDone.run();
  }

  final CertificatePasswordSaveStep parent;
}
