package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes simple markup: text between two '*' is written bold, the '*' themselves are dropped. An
 * unclosed '*' makes the rest of the text bold.
 */
public final class MarkupParser {

    private MarkupParser() {
    }

    public static void parse(@NotNull String markup, @NotNull CellWriter writer) {
        boolean bold = false;
        int start = 0;
        for (int i = 0; i <= markup.length(); i++) {
            if (i == markup.length() || markup.charAt(i) == '*') {
                if (i > start) {
                    final String part = markup.substring(start, i);
                    if (bold) {
                        writer.appendBold(part);
                    } else {
                        writer.append(part);
                    }
                }
                bold = !bold;
                start = i + 1;
            }
        }
    }
}
