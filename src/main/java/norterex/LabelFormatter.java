package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the labels of detail lines, such as "Name:" before a value.
 */
public final class LabelFormatter {

    private LabelFormatter() {
    }

    /** Writes the label in bold, followed by a colon. */
    public static void appendLabel(@NotNull String label, @NotNull CellWriter writer) {
        writer.appendBold(label + ":");
    }
}
