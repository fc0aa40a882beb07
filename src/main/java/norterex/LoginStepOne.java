package norterex;

/**
 * Saves the certificate password field into the unlocked secret, then finishes.
 */
class LoginStepOne extends AbstractTask {
  LoginStepOne(LoginFlow parent, SecretValue settings2) {
    this.parent = parent;
    this.settings = settings2;
  }

  @Override
  public void execute() {
    settings.setValue(parent.owner.certificatePasswordField.getText());
    settings.saveAndRun(parent.clientCertificate, new LoginStepOneDone(this));
  }

  final LoginFlow parent;
  final SecretValue settings;
}
