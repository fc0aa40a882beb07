/*
 * Runs after the token is saved and decides whether the certificate password must also be saved
 * before the flow finishes.
 */
package norterex;

class TokenSavedStep extends AbstractTask {
  TokenSavedStep(TokenSaveStep parent) {
    this.parent = parent;
  }

  @Override
  public void execute() {
    super.execute();

    // Without a certificate field there is nothing more to save, so the flow finishes at once.
    if (parent.parent.owner.certificatePasswordField == null) {
      parent.parent.onDone.run();
      return;
    }

    // A disposed field control ends the chain without running the completion callback.
    if (parent.parent.owner.certificatePasswordField.getControl().isDisposed()) {
      return;
    }

    // An unchanged field finishes the flow; otherwise the certificate secret is unlocked and
    // CertificatePasswordAfterTokenSaveStep continues.
    if (parent.parent.owner.certificatePasswordField.isUnmodified()) {
      parent.parent.onDone.run();
      return;
    }

    final SecretValue settings2 = parent.parent.settings.getSslClientCertificatePassword();
    settings2.unlockAndRun(parent.parent.clientCertificate, new CertificatePasswordAfterTokenSaveStep(this, settings2));
  }

  final TokenSaveStep parent;
}
