/*
 * Gathers condition checks and one shared logger. Most checks throw AssertionError, while
 * checkArgument throws IllegalArgumentException, checkRange IndexOutOfBoundsException and
 * ensureOpen IllegalStateException. Many methods are aliases: every one-argument null check except
 * notNull calls notNull, and the boolean ones call one of the two check methods, so a change there
 * reaches all of them. Every null check returns its argument, so a value can be checked and
 * assigned in one expression.
 */
package norterex;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks of conditions the code relies on, and the shared logger of the Git/SVN core.
 * A failed check throws AssertionError unless its name says otherwise. Diagnostics is the same
 * under another name.
 */
public class Checks {

    /**
     * The single instance through which the instance methods report and log are reached; the
     * constructor is protected, so subclasses can still be made.
     */
    private static final Checks INSTANCE = new Checks();
    /**
     * Logger named norterex.core; all four accessors below return this same object, and report,
     * log and reportError write to it.
     */
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.core");

    protected Checks() {
    }

    @NotNull
    public static Checks instance() {
        return INSTANCE;
    }

    @NotNull
    public static JdkLogger getLogger() {
        return LOG;
    }

    @NotNull
    public static JdkLogger logger() {
        return LOG;
    }

    @NotNull
    public static JdkLogger getLog() {
        return LOG;
    }

    @NotNull
    public static JdkLogger log() {
        return LOG;
    }

    /** Logs a failure that the caller handles itself. */
    public void report(@Nullable String message, @Nullable Throwable failure) {
        // Logs at warning level and keeps the throwable, so its stack trace is logged with the
        // message.
        LOG.warn(message, failure);
    }

    public void log(@Nullable String message) {
        LOG.info(message);
    }

    /** Logs an inconsistency that the caller can go on from. */
    public static void reportError(@Nullable String message) {
        // Logs at error level but throws nothing, unlike fail.
        LOG.error(message);
    }

    @Contract("_ -> fail")
    public static void fail(@Nullable String message) {
        // Throws whatever the message, so a call marks a place that must not be reached; the
        // contract tells the analyzer so.
        throw new AssertionError(message);
    }

    @Contract("false -> fail")
    public static void check(boolean condition) {
        if (!condition) {
            // The fixed message does not say which check failed; only the stack trace does.
            throw new AssertionError("Check failed");
        }
    }

    @Contract("false, _ -> fail")
    public static void check(boolean condition, @Nullable String message) {
        // The message goes through AssertionError(Object), so a null message becomes the text
        // "null".
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    /**
     * Chosen for reference arguments: a boxed Boolean lands here and is only checked for null,
     * never for being true, while a primitive boolean picks check(boolean).
     */
    @NotNull
    @Contract("null -> fail")
    public static <T> T check(@Nullable T value) {
        return notNull(value);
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
    public static <T> T requireNonNull(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    @Contract("null, _ -> fail")
    public static <T> T requireNonNull(@Nullable T value, @Nullable String message) {
        // Unlike the one-argument form, the caller's message replaces the fixed text.
        if (value == null) {
            throw new AssertionError(message);
        }
        return value;
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T require(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T assertNotNull(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T checkNotNull(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T nonNull(@Nullable T value) {
        return notNull(value);
    }

    /** Hands the value on as it is; marks a place where the value is known to be set. */
    @Contract("_ -> param1")
    public static <T> T passThrough(T value) {
        return value;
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
    public static void requireTrue(boolean condition) {
        check(condition);
    }

    @Contract("false, _ -> fail")
    public static void requireTrue(boolean condition, @Nullable String message) {
        check(condition, message);
    }

    @Contract("false -> fail")
    public static void checkTrue(boolean condition) {
        check(condition);
    }

    @Contract("false -> fail")
    public static void require(boolean condition) {
        check(condition);
    }

    @Contract("false, _ -> fail")
    public static void require(boolean condition, @Nullable String message) {
        check(condition, message);
    }

    @Contract("false -> fail")
    public static void verify(boolean condition) {
        check(condition);
    }

    @Contract("false, _ -> fail")
    public static void verify(boolean condition, @Nullable String message) {
        check(condition, message);
    }

    @Contract("false -> fail")
    public static void checkArgument(boolean condition) {
        // Throws without a message; the two-argument form adds one.
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    @Contract("false, _ -> fail")
    public static void checkArgument(boolean condition, @Nullable String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void assertEquals(long expected, long actual) {
        // Compares as long, so int arguments widen without loss: 3 and 4 give "Expected 3 but was
        // 4".
        if (expected != actual) {
            throw new AssertionError("Expected " + expected + " but was " + actual);
        }
    }

    public static void checkEquals(long expected, long actual) {
        assertEquals(expected, actual);
    }

    public static void requireSameSize(int size, int otherSize) {
        // Only equality is checked; negative sizes pass when they match.
        if (size != otherSize) {
            throw new AssertionError("Sizes differ: " + size + " and " + otherSize);
        }
    }

    /** Requires a value (a size, a limit) of at least {@code minimum}. */
    public static void checkRange(int minimum, int value) {
        // Lower bound only, inclusive: checkRange(1, 0) throws "Expected at least 1, got 0",
        // checkRange(1, 1) passes, and no upper limit exists.
        if (value < minimum) {
            throw new IndexOutOfBoundsException("Expected at least " + minimum + ", got " + value);
        }
    }

    public static void requireRange(int minimum, int value) {
        checkRange(minimum, value);
    }

    /** Requires a resource that has not been closed (closing drops the reference). */
    @Contract("null -> fail")
    public static void ensureOpen(@Nullable Object resource) {
        // Only null counts as closed; any non-null reference passes, whatever its own state.
        if (resource == null) {
            throw new IllegalStateException("Already closed");
        }
    }
}
