/*
 * Step that runs once the certificate password secret is unlocked after the token was saved. It
 * writes the password field's text into the secret and saves it, then goes on to the final step.
 */
package norterex;

class CertificatePasswordAfterTokenSaveStep extends AbstractTask {
  CertificatePasswordAfterTokenSaveStep(TokenSavedStep parent, SecretValue settings2) {
    this.parent = parent;
    this.settings = settings2;
  }

  @Override
  public void execute() {
    // parent.parent.parent walks from TokenSavedStep through TokenSaveStep to the LoginFlow, which
    // holds the editor and certificate.
    settings.setValue(parent.parent.parent.owner.certificatePasswordField.getText());
    settings.saveAndRun(parent.parent.parent.clientCertificate, new CertificatePasswordAfterTokenSavedStep(this));
  }

  final TokenSavedStep parent;
  final SecretValue settings;
}
