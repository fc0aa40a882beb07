package norterex;

/**
 * Debug switches for the graph painters, read from the settings on every query.
 */
public enum GraphPaintOptions {
    /** Report a fixed height and paint no cells. */
    COMPACT("debug.graph.compact"),
    /** Paint no cells at all. */
    CELLS_HIDDEN("debug.graph.hideCells");

    private final String key;

    GraphPaintOptions(String key) {
        this.key = key;
    }

    public boolean isSet() {
        return Settings.getBoolean(key, false);
    }
}
