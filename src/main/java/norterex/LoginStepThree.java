package norterex;

/**
 * Stores the certificate password field text and saves it.
 */
class LoginStepThree extends AbstractTask {
  LoginStepThree(LoginStepTwoDone parent, SecretValue settings2) {
    this.parent = parent;
    this.settings = settings2;
  }

  @Override
  public void execute() {
    settings.setValue(parent.parent.parent.owner.certificatePasswordField.getText());
    settings.saveAndRun(parent.parent.parent.clientCertificate, new LoginStepThreeDone(this));
  }

  final LoginStepTwoDone parent;
  final SecretValue settings;
}
