package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Formats the text cells of a log tree row: a node's text, or an empty cell for none.
 */
public final class CellFormatter {
    @NotNull
    public String format(Object value) {
        return value != null ? value.toString() : "";
    }
}
