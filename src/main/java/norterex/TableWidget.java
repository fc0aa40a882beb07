package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A table of a view, as its content is set up.
 */
public interface TableWidget {

    /** The menu shown on a right click into the table. */
    void setContextMenu(@NotNull ContextMenuBuilder menu);
}
