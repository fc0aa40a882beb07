/*
 * Turns backslash escapes back into characters in one left-to-right pass, copying every other
 * character unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Turns texts stored with backslash escapes (\n, \t, \r, \\) back into plain text.
 */
public final class TextCodec {
    private TextCodec() {
    }

    @NotNull
    public static String unescape(@NotNull String text) {
        // The result is never longer than the input, since each escape pair yields one character
        // or the same two.
        final StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            // A backslash as the last character has nothing to escape, so it is copied as it is.
            if (c != '\\' || i + 1 == text.length()) {
                result.append(c);
                continue;
            }
            // The pre-increment consumes the pair, so "a\tb" (backslash, t) gives a, a tab, b.
            final char next = text.charAt(++i);
            switch (next) {
                case 'n':
                    result.append('\n');
                    break;
                case 't':
                    result.append('\t');
                    break;
                case 'r':
                    result.append('\r');
                    break;
                case '\\':
                    result.append('\\');
                    break;
                default:
                    // Unknown escapes are kept as they are.
                    result.append(c).append(next);
            }
        }
        return result.toString();
    }
}
