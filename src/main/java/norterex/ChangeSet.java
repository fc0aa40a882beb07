/*
 * Wraps a private copy of the given list in an unmodifiable view, so neither the caller's list nor
 * users of getEntries can change a set's entries afterwards. Both factories copy, and iteration
 * follows the list order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The changed files (ChangeListEntry) that a commit takes, in the order they were collected.
 */
public final class ChangeSet implements Iterable<ChangeListEntry> {
    private final List<ChangeListEntry> entries;

    private ChangeSet(@NotNull List<ChangeListEntry> entries) {
        this.entries = Collections.unmodifiableList(entries);
    }

    @NotNull
    public static ChangeSet of(@NotNull List changes) {
        // The raw list is cast unchecked; an element that is not a ChangeListEntry is only noticed
        // when it is read as one.
        return new ChangeSet(new ArrayList<>((List<ChangeListEntry>) changes));
    }

    @NotNull
    public static ChangeSet copyOf(@NotNull ChangeSet changes) {
        return new ChangeSet(new ArrayList<>(changes.entries));
    }

    @NotNull
    public List<ChangeListEntry> getEntries() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    @NotNull
    @Override
    public Iterator<ChangeListEntry> iterator() {
        return entries.iterator();
    }
}
