package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the user expands or collapses an item of a tree table.
 */
public interface ExpansionListener {

    void itemExpanded(@NotNull AbstractTreeTableItem item);

    void itemCollapsed(@NotNull AbstractTreeTableItem item);
}
