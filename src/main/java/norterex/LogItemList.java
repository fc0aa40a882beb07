/*
 * Keeps a fixed snapshot of selected log items and gives back a single item only when exactly one
 * is selected.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable list of selected log items.
 */
public class LogItemList implements EntrySelection {
    @NotNull
    private final List<LogItem> items;

    public LogItemList(@NotNull List<LogItem> items) {
        // The copy keeps later changes to the caller's list out of this one.
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    @NotNull
    public List<LogItem> getItems() {
        return items;
    }

    @Override
    @Nullable
    public LogItem getItem() {
        // Gives null for none or for several, e.g. when two items are selected.
        return items.size() == 1 ? items.get(0) : null;
    }
}
