/*
 * Wraps a list of ShelfItem entries and exposes their shelf names in list order, an emptiness test
 * and the first entry.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ShelfList {

    public static final ShelfList EMPTY = new ShelfList(Collections.emptyList());

    private final List shelves;

    public ShelfList(@NotNull List shelves) {
        this.shelves = shelves;
    }

    public List getShelfNames() {
        List names = new ArrayList(this.shelves.size());

        for (ShelfItem item : (List<ShelfItem>) this.shelves) {
            names.add(item.getShelf().getName());
        }

        return names;
    }

    public boolean hasShelves() {
        return this.shelves.size() > 0;
    }

    @NotNull
    public ShelfItem getFirstShelf() {
        // Throws IndexOutOfBoundsException on an empty list, as EMPTY holds, so check hasShelves
        // first.
        return (ShelfItem) this.shelves.get(0);
    }
}
