/*
 * Checks conditions by throwing AssertionError explicitly, so the checks run even when Java
 * assertions are disabled. Most methods are aliases that delegate to check, check with a message,
 * notNull, or checkNotNull with a message. The @Contract annotations let static analysis treat
 * code after a passed check as knowing that the condition holds or that the value is non-null.
 * Only report logs, and it does not throw.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks of conditions the code relies on. A failed check throws an AssertionError; the methods
 * taking a value return it, so a check can stand inside an expression.
 */
public final class Assertions {

    /**
     * Used only by report.
     */
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.assertions");

    private Assertions() {
    }

    @Contract("false -> fail")
    public static void check(boolean condition) {
        if (!condition) {
            throw new AssertionError("Check failed");
        }
    }

    @Contract("false, _ -> fail")
    public static void check(boolean condition, @Nullable String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T check(@Nullable T value) {
        return notNull(value);
    }

    @Contract("false -> fail")
    public static void checkTrue(boolean condition) {
        check(condition);
    }

    @Contract("false, _ -> fail")
    public static void checkTrue(boolean condition, @Nullable String message) {
        check(condition, message);
    }

    @Contract("false -> fail")
    public static void assertTrue(boolean condition) {
        check(condition);
    }

    @Contract("false, _ -> fail")
    public static void assertTrue(boolean condition, @Nullable String message) {
        check(condition, message);
    }

    @Contract("false -> fail")
    public static void isTrue(boolean condition) {
        check(condition);
    }

    @Contract("false -> fail")
    public static void verify(boolean condition) {
        check(condition);
    }

    @Contract("false -> fail")
    public static void require(boolean condition) {
        check(condition);
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T require(@Nullable T value) {
        return notNull(value);
    }

    /**
     * Fails with the message and the offending value when the condition does not hold.
     */
    @Contract("false, _, _ -> fail")
    public static void assertValid(boolean condition, @Nullable String message, @Nullable Object value) {
        // The message is joined to the value, e.g. "Bad index" and 5 give "Bad index: 5"; a null
        // message or value prints as null.
        if (!condition) {
            throw new AssertionError(message + ": " + value);
        }
    }

    public static void checkEquals(int expected, int actual) {
        // For example, checkEquals(3, 4) fails with "Expected 3 but was 4".
        if (expected != actual) {
            throw new AssertionError("Expected " + expected + " but was " + actual);
        }
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T notNull(@Nullable T value) {
        if (value == null) {
            throw new AssertionError("Value must not be null");
        }
        return value;
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T assertNotNull(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T nonNull(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T requireNonNull(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    @Contract("null, _ -> fail")
    public static <T> T requireNonNull(@Nullable T value, @Nullable String message) {
        return checkNotNull(value, message);
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T requireNotNull(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T checkNotNull(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    @Contract("null, _ -> fail")
    public static <T> T checkNotNull(@Nullable T value, @Nullable String message) {
        // Unlike notNull, the failure carries the caller's message.
        if (value == null) {
            throw new AssertionError(message);
        }
        return value;
    }

    /**
     * Whether the name is among the names; a null name is among none, and a {@link NameSource}
     * counts by its name.
     */
    public static boolean containsName(@Nullable Object name, @NotNull Collection names) {
        // Unwrapping first lets a NameSource match a plain string with the same name, e.g. one
        // named dev is found in {"main", "dev"}. If its name is null, the result is false.
        if (name instanceof NameSource) {
            name = ((NameSource) name).getName();
        }
        // Membership uses the collection's own contains, and so equals for most collections.
        return name != null && names.contains(name);
    }

    /**
     * Reports an unexpected failure that the caller goes on after.
     */
    public static void report(@NotNull Throwable throwable) {
        // Logs at error level and returns, so the caller goes on; a throwable without a message
        // logs "Unexpected failure: null".
        LOG.error("Unexpected failure: " + throwable.getMessage(), throwable);
    }
}
