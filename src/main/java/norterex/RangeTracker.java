package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps a set of text ranges marked in a text widget; each update replaces the previous ranges.
 */
public interface RangeTracker {

    void update(@NotNull List ranges);
}
