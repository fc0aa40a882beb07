/*
 * Runs once the certificate password secret is unlocked on the path where only that field changed.
 * It stores the field's text and saves, continuing with CertificatePasswordSavedStep.
 */
package norterex;

class CertificatePasswordSaveStep extends AbstractTask {
  CertificatePasswordSaveStep(LoginFlow parent, SecretValue settings2) {
    this.parent = parent;
    this.settings = settings2;
  }

  @Override
  public void execute() {
    settings.setValue(parent.owner.certificatePasswordField.getText());
    settings.saveAndRun(parent.clientCertificate, new CertificatePasswordSavedStep(this));
  }

  final LoginFlow parent;
  final SecretValue settings;
}
