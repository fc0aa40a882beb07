package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the line separator ("\r\n", "\n" or "\r") at the end of a line.
 */
public final class LineSeparators {

    private LineSeparators() {
    }

    public static boolean endsWithSeparator(@NotNull String line) {
        return !getSeparator(line).isEmpty();
    }

    /**
     * The separator the line ends with, or "" for none.
     */
    @NotNull
    public static String getSeparator(@NotNull String line) {
        if (line.endsWith("\r\n")) {
            return "\r\n";
        } else if (line.endsWith("\n")) {
            return "\n";
        } else if (line.endsWith("\r")) {
            return "\r";
        }
        return "";
    }

    @NotNull
    public static String removeSeparator(@NotNull String line) {
        return line.substring(0, line.length() - getSeparator(line).length());
    }
}
