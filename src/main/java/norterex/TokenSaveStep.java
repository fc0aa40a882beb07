/*
 * First step of the token path, run once the password secret is unlocked. It writes the token
 * field's text into the secret, saves it and continues with TokenSavedStep.
 */
package norterex;

class TokenSaveStep extends AbstractTask {
  TokenSaveStep(LoginFlow parent, SecretValue settings) {
    this.parent = parent;
    this.settings = settings;
  }

  @Override
  public void execute() {
    settings.setValue(parent.owner.tokenField.getText());
    settings.saveAndRun(parent.clientCertificate, new TokenSavedStep(this));
  }

  final LoginFlow parent;
  final SecretValue settings;
}
