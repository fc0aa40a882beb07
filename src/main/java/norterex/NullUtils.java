/*
 * Turns a nullable value into a non-null one and throws IllegalStateException when it is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NullUtils {

    private NullUtils() {
    }

    @NotNull
    static <T> T notNull(@Nullable T value) {
        if (value == null) {
            throw new IllegalStateException("value must not be null");
        }
        return value;
    }
}
