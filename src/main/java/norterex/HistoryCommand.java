/*
 * Base for repository commands that run a subclass step and then select the commit it produced.
 * execute clears the previous result, runs the step, and reports the outcome to the listener in a
 * finally block, so this happens on failure as well. getResult later turns a recorded commit into
 * a selection result. The commit is kept in an instance field, so getResult reflects only the
 * latest execute call.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HistoryCommand implements SelectionCommand {

    private final RootedRepository repository;
    private final RewriteResultListener resultListener;
    // Commit produced by the last run; used to select it afterwards.
    @Nullable
    private CommitId resultCommit;

    @Nullable
    protected abstract CommitId run(@NotNull RootedRepository repository, @NotNull Object selection,
            @NotNull RepositoryState state, @NotNull ProgressMonitor monitor) throws OperationFailedException;

    protected HistoryCommand(@NotNull RootedRepository repository, @NotNull RewriteResultListener resultListener) {
        this.repository = repository;
        this.resultListener = resultListener;
    }

    @Override
    public CommandOutcome execute(@NotNull Object selection, @NotNull CommandContext context,
            @NotNull CommandOptions options, @NotNull ProgressMonitor monitor,
            @NotNull ExecutionContext execution) throws OperationFailedException {
        // Cleared first, so a run that throws leaves null and neither the listener nor getResult
        // sees a commit from an earlier run.
        resultCommit = null;
        try {
            resultCommit = run(repository, selection, context.getRepositoryState(), monitor);
        } catch (OutdatedCommitsException ex) {
            // Outdated commits are reported in a dialog and swallowed; any other OperationFailedException
            // propagates after the listener has been notified.
            Dialogs.showError("sgHistoryCommandFailedOutdatedCommits", "Journal",
                    "The command has been aborted because of outdated commits.",
                    "The shown commits represented a different repository state than it is now. Try again after the next refresh.",
                    false, resultListener.getShell());
            return null;
        } finally {
            // Runs on success, on the outdated-commits path and on any other exception, passing
            // null when run did not return.
            resultListener.onResult(repository, resultCommit);
        }
        return null;
    }

    @Override
    @NotNull
    public final Set getAffectedRoots() {
        // The affected roots are exactly one: the root of this command's repository.
        return Collections.singleton(repository.getRoot());
    }

    @Override
    @Nullable
    public final CommandResult getResult(@NotNull ResultContext context) {
        // A null commit from run yields no result, so nothing gets selected.
        return resultCommit != null ? new SelectCommitResult(resultCommit, context) : null;
    }
}
