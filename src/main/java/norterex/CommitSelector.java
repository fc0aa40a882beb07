package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The commits shown in a view, and a way to select one of them.
 */
public interface CommitSelector {
    /** The displayed nodes, as {@link GraphRef}s. */
    @NotNull
    List getNodes();

    void select(@NotNull GraphRowNode node);
}
