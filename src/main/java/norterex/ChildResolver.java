package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Records a row as child of its parent's row in the commit list.
 */
final class ChildResolver {
    @NotNull
    private final HgOutgoingCommitsView view;

    ChildResolver(@NotNull HgOutgoingCommitsView view) {
        this.view = view;
    }

    void addChild(@NotNull CommitRow parent, @NotNull CommitRow child) {
        parent.addChild(child);
    }
}
