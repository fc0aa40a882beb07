package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes text whose paragraphs are separated by empty lines.
 */
public final class Paragraphs {

    private Paragraphs() {
    }

    /**
     * Line breaks inside a paragraph become spaces; paragraphs are separated by one empty line.
     */
    public static void write(@NotNull String text, @NotNull CellWriter writer) {
        final String[] paragraphs = text.trim().split("\\r?\\n(\\s*\\r?\\n)+");
        for (int i = 0; i < paragraphs.length; i++) {
            if (i > 0) {
                writer.appendLineBreaks(2);
            }
            writer.append(paragraphs[i].trim().replaceAll("\\s*\\r?\\n\\s*", " "));
        }
    }
}
