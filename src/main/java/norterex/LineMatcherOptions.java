package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * How two lines are matched: whether whitespace and case differences count.
 */
public final class LineMatcherOptions {

    @NotNull
    private final WhitespaceIgnoreType whitespace;
    private final boolean ignoreCase;

    public LineMatcherOptions(@NotNull WhitespaceIgnoreType whitespace, boolean ignoreCase) {
        this.whitespace = whitespace;
        this.ignoreCase = ignoreCase;
    }

    /**
     * The form of the line that is compared: lines with equal keys match.
     */
    @NotNull
    public String key(@NotNull String line) {
        String key = line;
        if (whitespace == WhitespaceIgnoreType.ALL) {
            final StringBuilder builder = new StringBuilder(key.length());
            for (int i = 0; i < key.length(); i++) {
                final char c = key.charAt(i);
                if (!Character.isWhitespace(c)) {
                    builder.append(c);
                }
            }
            key = builder.toString();
        }
        return ignoreCase ? key.toLowerCase(Locale.ROOT) : key;
    }
}
