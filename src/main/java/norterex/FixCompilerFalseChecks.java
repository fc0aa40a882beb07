package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes a value that is known not to be null where the annotations cannot tell.
 */
final class FixCompilerFalseChecks {

    private FixCompilerFalseChecks() {
    }

    @NotNull
    static <T> T notNull(@Nullable T value) {
        return Assertions.notNull(value);
    }
}
