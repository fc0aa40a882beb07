package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column that shows a date per row, formatted as the user configured; rows without a date show
 * an empty cell and sort first.
 */
public abstract class ValueColumn<T> extends TableColumn<T> {
    @NotNull
    private final FormatSettings formats;

    protected ValueColumn(@NotNull String title, @NotNull FormatSettings formats) {
        super(title);
        this.formats = formats;
    }

    /** Writes the formatted date of the row into its cell. */
    protected abstract void fillCellWith(@NotNull String display, @NotNull T item, @NotNull Renderer writer);

    @Nullable
    protected abstract Date getDate(@NotNull T item);

    @Override
    protected void fillCell(@NotNull T item, @NotNull Renderer renderer) {
        final Date date = getDate(item);
        if (date != null) {
            fillCellWith(formats.getDateFormat().format(date), item, renderer);
        }
    }

    @Override
    public int compare(@NotNull T item1, @NotNull T item2, boolean ascending) {
        return Comparators.applyOrder(Comparators.compare(getDate(item1), getDate(item2)), ascending);
    }
}
