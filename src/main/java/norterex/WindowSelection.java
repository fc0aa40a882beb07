/*
 * Takes a snapshot of windows when constructed; getItems then returns the same read-only list
 * every time.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The application's open windows, in window order.
 */
public final class WindowSelection {
    @NotNull
    private final List items;

    public WindowSelection(@NotNull Collection items) {
        // Copies first, so later changes to the passed collection don't show here.
        this.items = Collections.unmodifiableList(new ArrayList(items));
    }

    @NotNull
    public List getItems() {
        return items;
    }
}
