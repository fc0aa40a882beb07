package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit flow together with the parent its dialogs open over.
 */
final class CommitFlowOwner {
    final CommitFlow flow;
    final DialogParent dialogParent;

    CommitFlowOwner(@NotNull CommitFlow flow, @NotNull DialogParent dialogParent) {
        this.flow = flow;
        this.dialogParent = dialogParent;
    }
}
