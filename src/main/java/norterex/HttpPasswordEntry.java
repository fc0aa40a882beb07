/*
 * Presents one stored HTTP password as a Git credential entry located at its URL. Removal runs
 * under the config's write action and drops the password from the list; if the password was
 * persisted, its node is also dropped from the asked-passwords store.
 */
package norterex;


class HttpPasswordEntry implements CredentialEntry {

  final CredentialSettings store;
  final HttpPassword httpPassword;

  HttpPasswordEntry(CredentialSettings store, HttpPassword httpPassword) {
    this.store = store;
    this.httpPassword = httpPassword;
  }

  @Override
  public String getVcsType() {
    return "Git";
  }

  @Override
  public String getLocation() {
    return httpPassword.getUrl();
  }

  @Override
  public String getDescription() {
    String user = httpPassword.getUser();
    // Without a user the description is null rather than "user: null".
    return user != null ? "user: " + user : null;
  }

  @Override
  public void remove() {
    ((LockableConfig) store.config).runWrite(new ReadWriteAction() {
      @Override
      public Void run() {
        store.httpPasswords.remove(httpPassword);
        SettingsNode node = httpPassword.getNode();
        if (node != null) {
          store.askedPasswordsStore.remove(node);
          httpPassword.setNode(null);
        }
        return null;
      }
    });
  }

  @Override
  public SecretValue getCredentials() {
    return httpPassword.getPassword();
  }
}
