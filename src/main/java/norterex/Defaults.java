package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fallbacks for values that may be missing.
 */
public final class Defaults {

    private Defaults() {
    }

    @NotNull
    public static <T> T orElse(@Nullable T value, @NotNull T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
