package norterex;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks of conditions the code relies on, the same as {@link Assertions}: a failed check throws an
 * AssertionError, and the methods taking a value return it.
 */
public final class Check {
    private Check() {
    }

    @Contract("false -> fail")
    public static void check(boolean condition) {
        Assertions.check(condition);
    }

    @Contract("false -> fail")
    public static void isTrue(boolean condition) {
        Assertions.isTrue(condition);
    }

    @Contract("false -> fail")
    public static void assertTrue(boolean condition) {
        Assertions.assertTrue(condition);
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T notNull(@Nullable T value) {
        return Assertions.notNull(value);
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T require(@Nullable T value) {
        return Assertions.require(value);
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T requireNonNull(@Nullable T value) {
        return Assertions.requireNonNull(value);
    }
}
