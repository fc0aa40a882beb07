package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column whose cells contain links. The table shows a hand cursor over a link and opens it on a
 * click.
 */
public abstract class HyperlinkColumnDefinition extends ColumnDefinition {

    protected HyperlinkColumnDefinition(@NotNull String name) {
        super(name);
    }

    /**
     * The link under the point, or null.
     *
     * @param row   the row object
     * @param point relative to the cell's top-left corner
     * @return a URL string, or another object handed to the table's hyperlink listener
     */
    @Nullable
    public abstract Object map(@NotNull Object row, @NotNull Point point);
}
