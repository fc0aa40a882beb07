package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Credentials kept in a settings node, with their secrets in a credential store. Entries created
 * in memory have no node until loadSettings attaches one.
 */
public abstract class CredentialsEntry {
    @NotNull
    private final CredentialStore store;
    @Nullable
    protected SettingsNode config;

    protected CredentialsEntry(@NotNull CredentialStore store) {
        this.store = store;
    }

    protected CredentialsEntry(@NotNull SettingsNode config, @NotNull CredentialStore store) {
        this.config = config;
        this.store = store;
    }

    /**
     * Writes the entry's values into the node.
     */
    protected abstract void writeSettings(@NotNull SettingsNode settings);

    @NotNull
    public CredentialStore getStore() {
        return store;
    }

    @Nullable
    public synchronized SettingsNode getSettings() {
        return config;
    }

    /**
     * Attaches the node and writes the entry into it.
     */
    public synchronized void loadSettings(@NotNull SettingsNode settings) {
        this.config = settings;
        writeSettings(settings);
    }

    /**
     * The secret stored under the key of the attached node, or a new empty secret without a node.
     */
    @NotNull
    protected SecretValue loadSecret(@NotNull String key) {
        SettingsNode node = config;
        return node != null ? store.load(node, key) : store.create();
    }

    /**
     * Reads the secret again while a node is attached and the current secret has no value in
     * memory (e.g. a locked one), so a value unlocked in the store shows up; a value entered or read
     * before is kept, stored or not; without a node a new empty secret is made if there is none.
     */
    @NotNull
    protected SecretValue reloadSecret(@NotNull String key, @Nullable SecretValue current) {
        if (config != null && (current == null || !current.isLoaded())) {
            return loadSecret(key);
        }
        return current != null ? current : store.create();
    }

    /**
     * Stores the secret under the key of the node; a null secret stores nothing.
     */
    protected void storeSecret(@NotNull SettingsNode settings, @NotNull String key, @Nullable SecretValue secret) {
        if (secret != null) {
            store.save(settings, key, secret);
        }
    }

    /**
     * Writes a changed secret back to the store; a null secret is ignored.
     */
    protected void storeSecret(@Nullable SecretValue secret) {
        if (secret != null) {
            store.save(secret);
        }
    }
}
