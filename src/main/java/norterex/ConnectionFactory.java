package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unlocks stored secrets for connections, asking the user in the given window where that is
 * needed; without a window the user is never asked.
 */
@FunctionalInterface
public interface ConnectionFactory extends ClientCertificate {

    @NotNull
    static ConnectionFactory create(@Nullable DialogParent parent) {
        return SecretPrompt.forParent(parent)::unlock;
    }

    @NotNull
    static ConnectionFactory forParent(@Nullable DialogParent parent) {
        return create(parent);
    }
}
