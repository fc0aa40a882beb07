package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives formatted text: plain and bold parts, links and line breaks.
 */
public interface CellWriter {

    void append(@NotNull String text);

    void appendBold(@NotNull String text);

    void appendLink(@NotNull String text, @NotNull String target);

    void appendLineBreaks(int count);

    default void write(@NotNull String text) {
        append(text);
    }
}
