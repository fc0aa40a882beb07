/*
 * Last step of the token-then-certificate path. It runs the base task logic, then the login flow's
 * completion callback.
 */
package norterex;

class CertificatePasswordAfterTokenSavedStep extends AbstractTask {
  CertificatePasswordAfterTokenSavedStep(CertificatePasswordAfterTokenSaveStep parent) {
    this.parent = parent;
  }

  @Override
  public void execute() {
    super.execute();

    // Four parent hops reach the LoginFlow: save step, then TokenSavedStep, TokenSaveStep and
    // LoginFlow.
    parent.parent.parent.parent.onDone.run();
  }

  final CertificatePasswordAfterTokenSaveStep parent;
}
