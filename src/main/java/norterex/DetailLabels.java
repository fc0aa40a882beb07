package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Labels of the rows of a details pane: the label stands in the label column, the value follows
 * in the first value column.
 */
public final class DetailLabels {
    private DetailLabels() {
    }

    public static void appendLabel(@NotNull String label, @NotNull Renderer renderer) {
        renderer.setColumn(-1);
        renderer.appendStyled(label + ": ", ThemeColors.SECONDARY);
        renderer.setColumn(0);
    }

    /** Continues a value on a further line, in the value column. */
    public static void appendIndent(@NotNull Renderer renderer) {
        renderer.setColumn(0);
    }
}
