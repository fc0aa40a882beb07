package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table column showing an icon and a text per row, sorted by the text.
 */
public abstract class IconTextColumn extends TableColumn {
    protected IconTextColumn(@NotNull String title) {
        super(title);
    }

    @NotNull
    protected abstract String getText(@NotNull Object value);

    @Nullable
    public abstract EventHandler getRowIcon(@NotNull Object value);

    /**
     * Writes the detail text of the row, e.g. for its tool tip.
     */
    public abstract void renderCell(@NotNull Object value, int width, @NotNull Renderer writer);

    /**
     * Writes the cell text.
     */
    protected void appendPath(@NotNull Object value, @NotNull Renderer writer) {
        writer.append(getText(value));
    }

    @Override
    public int compare(@NotNull Object value1, @NotNull Object value2, boolean ascending) {
        return Comparators.compare(Comparators.compare(getText(value1), getText(value2)), ascending);
    }

    @Override
    @Nullable
    public EventHandler getImage(@NotNull Object value) {
        return getRowIcon(value);
    }

    @Override
    protected void fillCell(@NotNull Object value, @NotNull Renderer writer) {
        appendPath(value, writer);
    }
}
