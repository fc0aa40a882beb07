package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Brings commit messages into the form Git stores them in: LF line ends, no trailing whitespace,
 * no leading or trailing blank lines and no runs of blank lines.
 */
public final class EncodingConverter {
    private static final EncodingConverter INSTANCE = new EncodingConverter();

    @NotNull
    public static EncodingConverter getInstance() {
        return INSTANCE;
    }

    @NotNull
    public String convert(@NotNull String message) {
        final String[] lines = message.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
        final StringBuilder result = new StringBuilder();
        boolean pendingBlank = false;
        for (String line : lines) {
            final String trimmed = line.replaceAll("\\s+$", "");
            if (trimmed.isEmpty()) {
                pendingBlank = result.length() > 0;
                continue;
            }
            if (result.length() > 0) {
                result.append(pendingBlank ? "\n\n" : "\n");
            }
            result.append(trimmed);
            pendingBlank = false;
        }
        return result.toString();
    }
}
