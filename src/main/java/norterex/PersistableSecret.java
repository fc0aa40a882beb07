package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Secret that writes itself to its credential store when it is persisted.
 */
public abstract class PersistableSecret extends SecretValue {
    @NotNull
    private final CredentialStore store;

    protected PersistableSecret(@NotNull CredentialStore store) {
        this.store = store;
    }

    @NotNull
    public CredentialStore getStore() {
        return store;
    }

    /**
     * Saves this secret where it belongs.
     */
    public void persist() {
        savePassphrase(this);
    }

    protected abstract void savePassphrase(@NotNull SecretValue passphrase);
}
