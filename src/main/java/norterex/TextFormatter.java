/*
 * Escapes text for log output so that each line break, tab and control character shows as a
 * visible sequence. Both format overloads delegate to escape, and the one-argument form leaves
 * non-ASCII characters as they are.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes text readable in log lines: line breaks, tabs, backslashes and other control characters
 * are written as escapes.
 */
public final class TextFormatter {
    private TextFormatter() {
    }

    @NotNull
    public static String format(@Nullable String text) {
        return format(text, false);
    }

    /**
     * With escapeNonAscii, characters above 0x7e are written as \\uXXXX too.
     */
    @NotNull
    public static String format(@Nullable String text, boolean escapeNonAscii) {
        return escape(text, escapeNonAscii);
    }

    @NotNull
    public static String escape(@Nullable String text, boolean escapeNonAscii) {
        if (text == null) {
            // Null becomes the four-letter text "null", so callers never get null back.
            return "null";
        }
        // The sixteen spare characters leave room for a few escapes before the builder has to
        // grow.
        final StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                case '\\':
                    // Backslashes are doubled, so an escape in the output cannot be mistaken for a
                    // backslash that was in the input.
                    builder.append("\\\\");
                    break;
                default:
                    if (c < 0x20 || c == 0x7f || (escapeNonAscii && c > 0x7e)) {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        return builder.toString();
    }
}
