package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finishes the resolution of conflicts: the resolved changes are committed through the commit
 * flow, an amend after the user confirmed it.
 */
public final class ConflictResolver {

    @NotNull
    final View view;
    @NotNull
    final OperationRunner checker;
    @NotNull
    private final CommitFlow flow;

    public ConflictResolver(@NotNull View view, @NotNull OperationRunner checker, @NotNull CommitFlow flow) {
        this.view = view;
        this.checker = checker;
        this.flow = flow;
    }

    public void resolve(@NotNull FileNode repository, @NotNull ChangeSet oldChanges, @NotNull ChangeSet newChanges, boolean amend,
                        @Nullable String message, @NotNull CommitAmendChecker amendChecker, @NotNull DialogParent parent) {
        flow.commitChanges(repository, oldChanges, newChanges, amend, message, amendChecker, parent);
    }

    /** The window the conflicts are resolved in. */
    public interface View {

        /** Whether rewriting pushed commits is allowed in the repository. */
        @NotNull
        ActionEnabledCheck getRepositoryState();

        @NotNull
        WorkQueue getTaskQueue();

        @NotNull
        ScanSettings getScanSettings();
    }

    /** Runs background work of the view one after another; a result runs on the UI thread. */
    public interface WorkQueue {

        void schedule(@NotNull ExecuteCallback task);
    }
}
