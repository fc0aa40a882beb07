package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Records a row as child of its parent's row in the commit list.
 */
final class ChildResolver {
    @NotNull
    private final CommitListView2 view;

    ChildResolver(@NotNull CommitListView2 view) {
        this.view = view;
    }

    void addChild(@NotNull CommitRow parent, @NotNull CommitRow child) {
        parent.addChild(child);
    }
}
