package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of a tree that is sorted by its order key; keys of one tree compare with each other.
 */
public interface SortableEntry {
    @NotNull
    Object getOrderKey();
}
