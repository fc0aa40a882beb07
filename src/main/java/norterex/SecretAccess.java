package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Access to the stored secrets for one user of them.
 */
public final class SecretAccess {
    private final SecretValue secrets;

    public SecretAccess(@NotNull SecretValue secrets) {
        this.secrets = secrets;
    }

    @NotNull
    public SecretValue getSecrets() {
        return secrets;
    }
}
