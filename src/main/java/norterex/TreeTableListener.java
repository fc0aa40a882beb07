package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the selection of a tree table changes.
 */
public interface TreeTableListener {

    void selectionChanged(@NotNull TreeTable table);
}
