package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The items of a table that drop targets are searched among.
 */
public interface DropItemModel {

    /** The table's items, in row order. */
    List getItems();

    /** The item that a table entry stands for, null for an entry of no item. */
    @Nullable
    Object toItem(Object entry);

    /** What identifies the item. */
    String getKey(Object item);

    /** Why the item cannot be changed, null when it can. */
    @Nullable
    String getLabel(Object item);

    boolean isSelectable(Object item);
}
