package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a search in a tree looks for: which nodes it may land on, which of them match, and how a
 * found node is selected.
 */
public interface SearchInput {

    /**
     * The outcome of testing one node.
     */
    interface Match {
        boolean isMatch();
    }

    @NotNull
    Match match(@NotNull Object node);

    boolean isSelectable(@NotNull Object node);

    void select(@NotNull Object node);
}
