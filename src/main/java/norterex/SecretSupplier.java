package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

/**
 * Hands out the current value of a stored secret when it is needed.
 */
final class SecretSupplier implements Supplier<String> {

    private final SecretValue secret;

    SecretSupplier(@NotNull SecretValue secret) {
        this.secret = secret;
    }

    @Override
    @Nullable
    public String get() {
        return secret.getValue();
    }
}
