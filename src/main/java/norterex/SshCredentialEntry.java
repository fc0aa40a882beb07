package norterex;

import java.nio.file.Path;

import com.miratra.dvcs.transport.ssh.SshCredential;

class SshCredentialEntry
        implements CredentialEntry {
    final SshCredential sshCredential;
    final PathFormatter ioProvider;
    final CredentialSettings store;

    SshCredentialEntry(CredentialSettings store, SshCredential sshCredential, PathFormatter ioProvider) {
        this.store = store;
        this.sshCredential = sshCredential;
        this.ioProvider = ioProvider;
    }

    @Override
    public String getVcsType() {
        return "Git";
    }

    @Override
    public String getLocation() {
        return "ssh://" + sshCredential.getUser() + "@" + sshCredential.getHost();
    }

    @Override
    public String getDescription() {
        return sshCredential.getDescription(ioProvider);
    }

    @Override
    public void remove() {
        ((LockableConfig) store.config).runWrite(new ReadWriteAction() {
            public Void run() {
                store.sshCredentials.remove(sshCredential);
                SettingsNode node = sshCredential.getNode();
                if (node != null) {
                    store.sshCredentialsStore.remove(node);
                    sshCredential.setNode(null);
                }
                // Runs whether or not a node was persisted; the path passed may be null, the same
                // case getCredentials checks for.
                store.forgetKeyPath(sshCredential.getPrivateKeyPath());
                return null;
            }
        });
    }

    @Override
    public SecretValue getCredentials() {
        Path path = sshCredential.getPrivateKeyPath();
        return path != null ? store.getKeyPassword(path) : sshCredential.getPassword();
    }
}
