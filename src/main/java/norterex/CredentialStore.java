package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps secrets (passwords, passphrases) apart from the plain settings; a settings node only refers
 * to its secrets by key.
 */
public interface CredentialStore {
    /**
     * A new secret that has no value and is not stored yet.
     */
    @NotNull
    SecretValue create();

    /**
     * The secret stored for the key of the node; a secret without value when nothing is stored.
     */
    @NotNull
    SecretValue load(@NotNull SettingsNode node, @NotNull String key);

    /**
     * Stores the secret for the key of the node.
     */
    void save(@NotNull SettingsNode node, @NotNull String key, @NotNull SecretValue secret);

    /**
     * Writes a secret whose value changed to where it is stored.
     */
    void save(@NotNull SecretValue secret);

    /**
     * Whether secrets can be read now without asking the user, e.g. for the password of the given
     * client certificate.
     */
    boolean canAccess(@Nullable ClientCertificate certificate);
}
