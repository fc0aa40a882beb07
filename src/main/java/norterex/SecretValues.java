package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Checks on secrets that may be missing.
 */
public final class SecretValues {
    private SecretValues() {
    }

    /** Whether there is a secret with a value, in memory or kept in the store. */
    public static boolean isSet(@Nullable SecretValue secret) {
        return secret != null && (secret.hasValue() || secret.isStored());
    }
}
