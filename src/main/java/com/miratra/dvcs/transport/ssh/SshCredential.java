package com.miratra.dvcs.transport.ssh;

import java.nio.file.Path;
import java.util.function.Function;

import norterex.SettingsNode;
import norterex.CredentialStore;
import norterex.CredentialsEntry;
import norterex.PartWriter;
import norterex.PathFormatter;
import norterex.SecretValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * User and authentication for SSH connections to one host: either a private key, whose
 * passphrase is kept apart by key path, or a password kept in the credential store.
 */
public final class SshCredential extends CredentialsEntry {

    @NotNull
    private final String user;
    @NotNull
    private final String host;
    @Nullable
    private final Path privateKey;
    @NotNull
    private SecretValue password;
    private boolean accepted;
    private boolean persistent;

    public SshCredential(@NotNull CredentialStore store, @NotNull String user, @NotNull String host, @Nullable Path privateKey) {
        super(store);
        this.user = user;
        this.host = host;
        this.privateKey = privateKey;
        this.password = store.create();
    }

    private SshCredential(@NotNull SettingsNode node, @NotNull CredentialStore store, @NotNull String user, @NotNull String host, @Nullable Path privateKey) {
        super(node, store);
        this.user = user;
        this.host = host;
        this.privateKey = privateKey;
        this.password = loadSecret("password");
        // stored credentials were accepted by a server before
        this.accepted = true;
        this.persistent = true;
    }

    /**
     * Reads a stored credential; null when user or host are missing, or when the referenced
     * private key is no longer known. keyPathOf resolves a key reference of the node to its path.
     */
    @Nullable
    public static SshCredential load(@NotNull SettingsNode node, @NotNull CredentialStore store, @NotNull Function<String, Path> keyPathOf) {
        final String user = node.getString("user", null);
        final String host = node.getString("host", null);
        if (user == null || host == null) {
            return null;
        }
        Path privateKey = null;
        if (node.getString("privateKey", null) != null) {
            privateKey = keyPathOf.apply("privateKey");
            if (privateKey == null) {
                return null;
            }
        }
        return new SshCredential(node, store, user, host, privateKey);
    }

    @Override
    protected void writeSettings(@NotNull SettingsNode settings) {
        settings.setString("user", user);
        settings.setString("host", host);
        if (privateKey != null) {
            PartWriter.writePath("privateKey", privateKey, settings);
        } else if (password.isStored()) {
            // a password entered with "Store password/passphrase" unticked is kept for the session only
            storeSecret(settings, "password", password);
        }
    }

    @NotNull
    public String getUser() {
        return user;
    }

    @NotNull
    public String getUserName() {
        return user;
    }

    @NotNull
    public String getHost() {
        return host;
    }

    /**
     * The private key to authenticate with, or null for password authentication.
     */
    @Nullable
    public Path getPrivateKeyPath() {
        return privateKey;
    }

    @Nullable
    public Path getKeyFile() {
        return privateKey;
    }

    @NotNull
    public synchronized SecretValue getPassword() {
        // The password entered or read before is kept; only one without a value is read again.
        if (!password.isLoaded()) {
            password = reloadSecret("password", password);
        }
        return password;
    }

    /**
     * Whether the server accepted the credential the last time it was used.
     */
    public synchronized boolean isAccepted() {
        return accepted;
    }

    public synchronized void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public synchronized boolean isPersistent() {
        return persistent;
    }

    public synchronized void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * The settings node the credential is stored in, or null while it is not stored.
     */
    @Nullable
    public SettingsNode getNode() {
        return getSettings();
    }

    /**
     * Stores the credential in the node, or detaches it from its node for null.
     */
    public synchronized void setNode(@Nullable SettingsNode node) {
        if (node == null) {
            config = null;
        } else {
            loadSettings(node);
        }
    }

    /**
     * How the credential authenticates, for the credential list.
     */
    @NotNull
    public String getDescription(@NotNull PathFormatter formatter) {
        return privateKey != null ? "private key: " + formatter.format(privateKey) : "password";
    }

    @Override
    public String toString() {
        return user + "@" + host;
    }
}
