package norterex;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The selected items of a details list.
 */
public interface DetailSelection {

    int getSelectionCount();

    /**
     * The only selected item; null when none or several are selected.
     */
    @Nullable
    DetailItem getSelectedItem();

    /**
     * True when every selected item is of one of the kinds.
     */
    boolean containsOnly(Set<ItemKind> kinds);
}
