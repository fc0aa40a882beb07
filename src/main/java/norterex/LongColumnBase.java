package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A column that holds one number per row, e.g. as the sort key of another column; it shows the
 * number.
 */
public abstract class LongColumnBase extends TableColumn<Object> {
    protected LongColumnBase() {
        super("");
    }

    protected abstract long getValue(Object element);

    @Override
    protected void fillCell(@NotNull Object item, @NotNull Renderer renderer) {
        renderer.append(String.valueOf(getValue(item)));
    }

    @Override
    public int compare(@NotNull Object item1, @NotNull Object item2, boolean ascending) {
        return Comparators.applyOrder(Long.compare(getValue(item1), getValue(item2)), ascending);
    }
}
