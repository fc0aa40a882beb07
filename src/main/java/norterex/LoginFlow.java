/*
 * Saves edited credentials from the editor before signalling completion, choosing a path by which
 * fields changed. Each path unlocks a secret with the client certificate; a save step then writes
 * the field text and saves, chaining to the next step. The steps reach this object's settings,
 * certificate, editor and callback through their parent fields.
 */
package norterex;

class LoginFlow implements Runnable {

  LoginFlow(GitHubConfigEditor owner2, Runnable onDone, GitHubSettings settings, ClientCertificate clientCertificate) {
    owner = owner2;
    this.onDone = onDone;
    this.settings = settings;
    this.clientCertificate = clientCertificate;
  }

  @Override
  public void run() {
    if (owner.tokenField.isUnmodified()) {
      // A null certificate field counts as unchanged, so with neither field edited nothing is
      // saved.
      if (owner.certificatePasswordField == null || owner.certificatePasswordField.isUnmodified()) {
        onDone.run();
        return;
      }

      final SecretValue settings2 = settings.getSslClientCertificatePassword();
      settings2.unlockAndRun(clientCertificate, new CertificatePasswordSaveStep(this, settings2));

      return;
    }

    // The token was edited, so it is saved first; TokenSavedStep then decides whether the
    // certificate password also needs saving.
    final SecretValue settings1 = settings.getPassword();

    settings1.unlockAndRun(clientCertificate, new TokenSaveStep(this, settings1));
  }

  final GitHubSettings settings;
  final ClientCertificate clientCertificate;
  final Runnable onDone;
  final GitHubConfigEditor owner;
}
