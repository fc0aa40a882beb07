package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Short forms of the string helpers of {@link StringHelpers}.
 */
public final class TextUtils {

    private TextUtils() {
    }

    @NotNull
    public static String nullToEmpty(@Nullable String text) {
        return StringHelpers.nullToEmpty(text);
    }

    /** The text, or "" for null. */
    @NotNull
    public static String notNull(@Nullable String text) {
        return StringHelpers.nullToEmpty(text);
    }

    @Nullable
    public static String lowerCaseOrNull(@Nullable String text) {
        return StringHelpers.lowerCaseOrNull(text);
    }

    /** The text with every line separator turned into "\n". */
    @NotNull
    public static String normalize(@NotNull String text) {
        return StringHelpers.normalizeNewlines(text);
    }
}
