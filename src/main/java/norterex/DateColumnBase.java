package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column that shows one date per row in the user's date format; rows without a date show an
 * empty cell and sort first.
 */
public abstract class DateColumnBase extends TableColumn<Object> {
    @NotNull
    private final LastChangedProvider provider;

    protected DateColumnBase(@NotNull String title, @NotNull LastChangedProvider provider) {
        super(title);
        this.provider = provider;
    }

    @Nullable
    protected abstract Date getValue(@NotNull Object element);

    @Override
    protected void fillCell(@NotNull Object item, @NotNull Renderer renderer) {
        final Date date = getValue(item);
        if (date != null) {
            renderer.append(provider.getFormatter().format(date));
        }
    }

    @Override
    public int compare(@NotNull Object item1, @NotNull Object item2, boolean ascending) {
        return Comparators.applyOrder(Comparators.compare(getValue(item1), getValue(item2)), ascending);
    }
}
