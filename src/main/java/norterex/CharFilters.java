package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Applies character filters to text.
 */
public final class CharFilters {

    private CharFilters() {
    }

    /** The text without the characters the filter does not accept. */
    @NotNull
    public static String removeInvalid(@NotNull String text, @NotNull CharFilter filter) {
        final StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (!filter.isInvalid(c)) {
                result.append(c);
            }
        }
        return result.toString();
    }
}
