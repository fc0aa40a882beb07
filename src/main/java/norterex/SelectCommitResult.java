package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Selects the commit a command produced in the view the command was run from.
 */
public final class SelectCommitResult implements CommandResult {

    @NotNull
    private final CommitId commit;
    @NotNull
    private final ResultContext context;

    public SelectCommitResult(@NotNull CommitId commit, @NotNull ResultContext context) {
        this.commit = commit;
        this.context = context;
    }

    @Override
    public void runInEdt(@NotNull DialogParent parent) {
        context.selectCommit(commit);
    }
}
