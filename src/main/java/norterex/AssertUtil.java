/*
 * Throws AssertionError whenever a check fails, whether or not Java assertions are enabled,
 * because it throws explicitly rather than using the assert statement.
 */
package norterex;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks of conditions the code relies on; a failed check throws AssertionError.
 */
public final class AssertUtil {

    private AssertUtil() {
    }

    @Contract("false -> fail")
    public static void check(boolean condition) {
        if (!condition) {
            throw new AssertionError("Check failed");
        }
    }

    @Contract("false -> fail")
    public static void assertTrue(boolean condition) {
        check(condition);
    }

    /**
     * Returns the value, so the check can wrap an expression such as a field assignment.
     */
    @NotNull
    @Contract("null -> fail")
    public static <T> T assertNotNull(@Nullable T value) {
        if (value == null) {
            throw new AssertionError("Value must not be null");
        }
        return value;
    }
}
