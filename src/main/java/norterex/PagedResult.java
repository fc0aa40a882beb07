package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The entries of a listing, and whether the listing stopped at its limit before the end.
 */
public final class PagedResult {
    @NotNull
    private final List items;
    private final boolean truncated;

    public PagedResult(@NotNull List items, boolean truncated) {
        this.items = Collections.unmodifiableList(items);
        this.truncated = truncated;
    }

    @NotNull
    public List getItems() {
        return items;
    }

    /** Whether more entries exist than were read. */
    public boolean isTruncated() {
        return truncated;
    }
}
