package norterex;

import java.nio.file.Path;
import java.util.concurrent.Callable;

import com.miratra.dvcs.transport.ssh.SshCredential;
import com.miratra.q.io.PathFormatter;

class SshCredentialEntry
        implements CredentialEntry {
    final SshCredential sshCredential;
    final PathFormatter ioProvider;
    final CredentialStore2 store;

    SshCredentialEntry(CredentialStore2 store, SshCredential sshCredential, PathFormatter ioProvider) {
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
        ((LockableConfig) store.config).runWrite(new Callable() {
            public Void call() {
                store.sshCredentials.remove(sshCredential);
                Config2 node = sshCredential.getNode();
                if (node != null) {
                    store.sshCredentialsStore.remove(node);
                    sshCredential.setNode(null);
                }
                // Run after the credential leaves the list, otherwise isPathInUse would still see
                // its key.
                store.forgetKeyPath(sshCredential.getPrivateKeyPath());
                return null;
            }
        });
    }

    @Override
    public SecretValue getCredentials() {
        Path path = sshCredential.getPrivateKeyPath();
        // Key-based credentials report the key passphrase; others the stored password.
        return path != null ? store.passphraseFor(path) : sshCredential.getPassword();
    }
}
