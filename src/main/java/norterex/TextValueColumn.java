package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column that shows and sorts by one text per row; rows without text show an empty cell and
 * sort first.
 */
public abstract class TextValueColumn<T> extends TableColumn<T> {
    protected TextValueColumn(@NotNull String title) {
        super(title);
    }

    @Nullable
    protected abstract String getText(@NotNull T item);

    @Override
    protected void fillCell(@NotNull T item, @NotNull Renderer renderer) {
        final String text = getText(item);
        if (text != null) {
            renderer.append(text);
        }
    }

    @Override
    public int compare(@NotNull T item1, @NotNull T item2, boolean ascending) {
        return Comparators.applyOrder(Comparators.compare(getText(item1), getText(item2)), ascending);
    }
}
