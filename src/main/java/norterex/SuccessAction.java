/*
 * Task that copies the SSL config password from the editor into the settings' certificate password
 * secret, then runs the success callback.
 */
package norterex;

class SuccessAction extends AbstractTask {
  SuccessAction(GitHubConfigEditor owner2, GitHubSettings owner, Runnable onSuccess) {
    this.owner2 = owner2;
    this.owner = owner;
    this.onSuccess = onSuccess;
  }

  @Override
  public void execute() {
    owner.getSslClientCertificatePassword().setValue(owner2.sslConfig.getPassword());
    onSuccess.run();
  }

  final GitHubSettings owner;
  final Runnable onSuccess;
  final GitHubConfigEditor owner2;
}
