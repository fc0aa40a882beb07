package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What TableSupport adds to a table: tooltips, and copying the selected rows' text.
 */
public final class TableOptions {
    private static final TableOptions DEFAULTS = new TableOptions(true, true);

    private final boolean tooltips;
    private final boolean copy;

    private TableOptions(boolean tooltips, boolean copy) {
        this.tooltips = tooltips;
        this.copy = copy;
    }

    /** Tooltips and copying. */
    @NotNull
    public static TableOptions defaults() {
        return DEFAULTS;
    }

    public boolean isTooltips() {
        return tooltips;
    }

    public boolean isCopy() {
        return copy;
    }
}
