package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table column whose cell is one line of text; rows are sorted by that text.
 */
public abstract class LabelProvider extends TableColumn<Object> {

    protected LabelProvider() {
        this("");
    }

    protected LabelProvider(@NotNull String title) {
        super(title);
    }

    /**
     * The text shown for the row, null for an empty cell.
     */
    @Nullable
    public abstract String getText(@NotNull Object row);

    @Override
    protected void fillCell(@NotNull Object row, @NotNull Renderer renderer) {
        String text = getText(row);
        if (text != null) {
            renderer.append(text);
        }
    }

    @Override
    public int compare(@NotNull Object row1, @NotNull Object row2, boolean ascending) {
        return Comparators.applyOrder(Comparators.compareNames(getText(row1), getText(row2), false), ascending);
    }
}
