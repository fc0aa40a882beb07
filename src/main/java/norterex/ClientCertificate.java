package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where stored secrets are unlocked: asks the user for the master password in its window when a
 * secret is kept encrypted and not yet readable.
 */
public interface ClientCertificate {
    /**
     * Makes the stored secret readable, putting its value into it; false when the user cancelled.
     */
    boolean unlock(@NotNull SecretValue secret);
}
