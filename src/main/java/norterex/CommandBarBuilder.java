package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The group of actions a commit list offers for its selection (copy message, copy id, refresh).
 */
final class CommandBarBuilder extends MenuNode {
    @NotNull
    final CommitListPanel owner;

    CommandBarBuilder(@NotNull CommitListPanel owner, @NotNull ActionBase... actions) {
        super("Actions");
        this.owner = owner;
        for (ActionBase action : actions) {
            add(action);
        }
    }
}
