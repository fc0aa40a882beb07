package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One column of a text table: its title and its share of the table width.
 */
public final class ColumnSpec {

    private final String title;
    private final int weight;

    public ColumnSpec(@NotNull String title, int weight) {
        this.title = title;
        this.weight = weight;
    }

    /**
     * A single column that takes the whole width.
     */
    @NotNull
    public static ColumnSpec defaults() {
        return new ColumnSpec("", 100);
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public int getWeight() {
        return weight;
    }
}
