/*
 * Keeps one labeled line, made of the given name, a colon and a space, inside multi-line text such
 * as a log message. A labeled line counts only at the very start of the text or right after a
 * newline. extractValue reads the first such line; prefixText writes a new value, either appended
 * after a blank line or spliced in place of the first labeled line while later labeled lines are
 * dropped; removePrefix is prefixText with no value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LinePrefixer {
    private final String prefix;

    public LinePrefixer(String ofName) {
        this.prefix = buildPrefix(ofName);
    }

    /**
     * Returns the text after the label up to the next newline or the end of the text; for label Id
     * and text "msg\n\nId: 5\n" the marker is 5 and the value runs from 9 to 10, giving "5". Null
     * text or no labeled line gives null.
     */
    @Nullable
    public String extractValue(@Nullable String fromLog) {
        if (fromLog == null) {
            return null;
        }
        int marker = indexOfPrefix(fromLog);
        if (marker == -1) {
            return null;
        }
        int start = marker + prefix.length();
        int end = indexOfLineEnd(fromLog, marker);
        if (end == -1) {
            return fromLog.substring(start);
        } else {
            return fromLog.substring(start, end);
        }
    }

    /**
     * A null message counts as empty. With label Id, ("msg", "5") gives "msg\n\nId: 5\n"; calling
     * it on that result with "6" yields "msg\n\nId: 6\n", and a null value only strips labeled
     * lines.
     */
    @NotNull
    public String prefixText(@Nullable String message, @Nullable String value) {
        if (message == null) {
            message = "";
        }
        int marker = indexOfPrefix(message);
        if (marker == -1) {
            return appendPrefixed(message, value);
        } else {
            return spliceAt(marker, message, value);
        }

    }

    @NotNull
    public String removePrefix(@Nullable String logMessage) {
        return prefixText(logMessage, null);
    }


    /**
     * Text before the marker loses up to two trailing newlines before the new line goes in, so the
     * blank separator is not doubled; the rest, starting at the old labeled line, goes through
     * appendLines.
     */
    @NotNull
    private String spliceAt(int marker, @NotNull String message, String value) {
        String prefix2 = message.substring(0, marker);
        String line = message.substring(marker);
        StringBuilder buffer = trimTrailingBlankLine(new StringBuilder(prefix2));
        if (value != null) {
            buffer = appendPrefixedLine(buffer, value);
        }
        return appendLines(buffer, line).toString();
    }

    // Copies the text between prefixed lines, dropping the prefixed lines themselves.
    @NotNull
    private StringBuilder appendLines(@NotNull StringBuilder output, @NotNull String input) {
        int offset = 0;
        int index = 0;
        // Each pass stands on a labeled line, finds where it ends and where the next labeled line
        // starts, and keeps only the text between them; a labeled line with no newline ends the
        // text.
        while (true) {
            index = indexOfLineEnd(input, offset);
            if (index == -1) {
                break;
            }
            int matchedIndex = indexOfPrefixedLine(input, index);
            int sliceStart = nextLineEnd(input, index);
            if (matchedIndex == -1) {
                return output.append(input.substring(sliceStart));
            }
            String slice = slice(input, sliceStart, matchedIndex);
            output = trimTrailingBlankLine(output.append(slice));
            offset = matchedIndex;
        }
        return output;
    }

    /**
     * Skips the newline when it is the last character or starts a blank line; otherwise the slice
     * starts at the newline and keeps the line break. For "Id: 5\n" index 5 is last, so the slice
     * starts at 6 and is empty.
     */
    private int nextLineEnd(@NotNull String input, int index) {
        Checks.check(input.charAt(index) == '\n');
        return index == input.length() - 1 || input.charAt(index + 1) == '\n' ? index += "\n".length() : index;
    }

    @NotNull
    private String slice(@NotNull String input, int sliceStart, int matchedIndex) {
        return input.substring(sliceStart, matchedIndex);
    }

    private int indexOfLineEnd(@NotNull String input, int index) {
        return input.indexOf("\n", index);
    }

    private int indexOfPrefixedLine(@NotNull String input, int startIndex) {
        // A start of -1 means searching from the beginning, where a label at offset 0 needs no
        // newline before it; String.indexOf treats the negative start as 0.
        if (startIndex == -1 && input.startsWith(prefix)) {
            return 0;
        }
        int matchedIndex = input.indexOf("\n" + prefix, startIndex);
        return matchedIndex == -1 ? -1 : matchedIndex + 1;
    }

    /**
     * Removes at most two trailing newlines, one blank line's worth.
     */
    @NotNull
    private StringBuilder trimTrailingBlankLine(@NotNull StringBuilder output) {
        return trimTrailingNewline(trimTrailingNewline(output));
    }

    @NotNull
    private String appendPrefixed(@NotNull String message, @Nullable String value) {
        return appendPrefixedLine(new StringBuilder(message), value).toString();
    }

    @NotNull
    private StringBuilder appendPrefixedLine(@NotNull StringBuilder output, @Nullable String value) {
        if (value == null) {
            return output;
        }
        @NotNull String line = prefix + value;
        // Empty output takes the bare line, with no blank line before it and no newline after it.
        if (output.length() == 0) {
            return output.append(line);
        }
        return appendNewline(appendBlankLine(output).append(line));
    }

    private StringBuilder appendNewline(StringBuilder output) {
        return output.append('\n');
    }

    @NotNull
    private StringBuilder appendBlankLine(@NotNull StringBuilder output) {
        return appendNewline(appendNewline(output));
    }

    private int indexOfPrefix(@NotNull String message) {
        return indexOfPrefixedLine(message, -1);
    }

    @NotNull
    private StringBuilder trimTrailingNewline(@NotNull StringBuilder buffer) {
        int last = buffer.length() - 1;
        if (last >= 0 && buffer.charAt(last) == '\n') {
            return buffer.deleteCharAt(last);
        } else {
            return buffer;
        }
    }

    @NotNull
    private static String buildPrefix(@NotNull String name) {
        return name + ": ";
    }
}
