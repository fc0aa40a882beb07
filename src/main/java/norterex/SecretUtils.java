package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Tests on secret values.
 */
public final class SecretUtils {
    private SecretUtils() {
    }

    /** Whether the secret exists and currently holds a value in memory. */
    public static boolean hasValue(@Nullable SecretValue secret) {
        return secret != null && secret.hasValue();
    }
}
