package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a plain output line in a style; tabs are shown as four spaces, other control characters
 * are left out.
 */
public final class LineFormatter {

    public static final LineFormatter INSTANCE = new LineFormatter();

    private LineFormatter() {
    }

    public void append(@NotNull String line, @NotNull StyledAppender appender) {
        final StringBuilder text = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            final char c = line.charAt(i);
            if (c == '\t') {
                text.append("    ");
            }
            else if (c >= ' ' || Character.isSurrogate(c)) {
                text.append(c);
            }
        }
        appender.append(text.toString());
    }
}
