package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text style of the items of a graph or journal.
 */
public interface NodeStyles {

    /** The style of the item's text, null for the default. */
    @Nullable
    Style getStyle(@NotNull GraphItem item);
}
