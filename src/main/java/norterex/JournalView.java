package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A view listing commits of a journal, as its toolbar handler sees it.
 */
public interface JournalView {

    /** Whether commits may be moved by drag and drop. */
    boolean isMoveAllowed();

    /** Shows the state of the list, e.g. that it is loading. */
    void setStatus(@NotNull TableStatus status);
}
