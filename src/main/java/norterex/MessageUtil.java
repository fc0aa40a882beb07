package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Commit messages as they are written to another system.
 */
public final class MessageUtil {
    private MessageUtil() {
    }

    /**
     * Line breaks become "\n", and trailing white space at the end of the message is removed.
     */
    @NotNull
    public static String normalize(@NotNull String message) {
        final String unified = message.replace("\r\n", "\n").replace('\r', '\n');
        int end = unified.length();
        while (end > 0 && Character.isWhitespace(unified.charAt(end - 1))) {
            end--;
        }
        return unified.substring(0, end);
    }
}
