package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Normalizes lines for matching, so lines that differ only in their line separator match.
 */
public final class StringNormalizer {

    private StringNormalizer() {
    }

    /**
     * The line without its trailing line separator (\r\n, \n or \r).
     */
    @NotNull
    public static String normalize(@NotNull String line) {
        return line.substring(0, line.length() - StringHelpers.detectLineSeparator(line).length());
    }
}
