/*
 * Persists a private-key passphrase for one key path. Inside the private-keys store's write action
 * it creates a fresh node, writes the path under "file", and saves the secret under "passphrase"
 * in the settings' passphrase store.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class KeyPassphraseCache
        extends PersistableSecret {
    final Path path;
    final CredentialSettings store;

    KeyPassphraseCache(CredentialSettings store, CredentialStore passphraseStore, Path path) {
        super(passphraseStore);
        this.store = store;
        this.path = path;
    }

    @Override
    protected void savePassphrase(@NotNull final SecretValue passphrase) {
        store.privateKeysStore.runWrite(new ReadWriteAction() {
            public Object run() {
                SettingsNode node = store.privateKeysStore.createNode();
                PartWriter.writePath("file", path, node);
                store.passphraseStore.save(node, "passphrase", passphrase);
                return null;
            }
        });
    }
}
