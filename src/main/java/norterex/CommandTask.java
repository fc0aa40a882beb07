package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.RebaseCommand;
import org.eclipse.jgit.api.RebaseResult;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.IllegalTodoFileModification;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.RebaseTodoLine;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rewords a commit: rebases the current branch onto the commit's parent and gives the commit the
 * new message; the commits above it are kept as they are. Afterwards the window is refreshed.
 */
public final class CommandTask implements Command {
    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final CommitId commit;
    @NotNull
    private final String message;
    @Nullable
    private final String detail;
    @NotNull
    private final RewriteResultListener options;
    @NotNull
    private final StashHolder environment;
    @NotNull
    private final Runnable refresher;
    @NotNull
    private final DialogParent parent;

    public CommandTask(@NotNull RootedRepository repository, @NotNull CommitId commit, @NotNull String message, @Nullable String detail,
                       @NotNull RewriteResultListener options, @NotNull StashHolder environment, @NotNull Runnable refresher,
                       @NotNull DialogParent parent) {
        this.repository = repository;
        this.commit = commit;
        this.message = message;
        this.detail = detail;
        this.options = options;
        this.environment = environment;
        this.refresher = refresher;
        this.parent = parent;
    }

    @NotNull
    @Override
    public Set getCommandNames() {
        // The set holds only this repository's path, so a caller that works by these paths handles
        // just this root.
        return Collections.singleton(repository.getPath());
    }

    @Nullable
    @Override
    public Result execute(@NotNull Object context, @NotNull Output output, @NotNull OperationChangeListener changeListener,
                          @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
        // The detail (e.g. trailers kept apart from the editable text) follows the message.
        final String fullMessage = detail == null || detail.isEmpty() ? message : message.trim() + "\n\n" + detail;
        // Both the Git handle and the walk are closed by try-with-resources, also when the rebase
        // fails or throws.
        try (Git git = Git.open(repository.getPath().toFile());
             RevWalk walk = new RevWalk(git.getRepository())) {
            // The stored id is parsed as a full hex object id, which is the form fromString reads.
            final ObjectId id = ObjectId.fromString(commit.getId());
            final RevCommit target = walk.parseCommit(id);
            // A root commit has no parent to rebase onto, so it is refused before the repository
            // is changed.
            if (target.getParentCount() == 0) {
                throw new OperationFailedException("The message of the root commit " + id.abbreviate(7).name() + " can't be changed.");
            }
            final RevCommit upstream = walk.parseCommit(target.getParent(0));
            final RebaseResult result = git.rebase().setUpstream(upstream).runInteractively(new RebaseCommand.InteractiveHandler() {
                @Override
                public void prepareSteps(List<RebaseTodoLine> steps) {
                    for (RebaseTodoLine step : steps) {
                        if (id.name().startsWith(step.getCommit().name())) {
                            try {
                                step.setAction(RebaseTodoLine.Action.REWORD);
                            } catch (IllegalTodoFileModification e) {
                                // If JGit refuses the change the loop stops, and the steps left
                                // unmarked run as given.
                                return;
                            }
                        }
                    }
                }

                @Override
                public String modifyCommitMessage(String oldMessage) {
                    // The old message is ignored; each reworded step gets the same full text built
                    // above.
                    return fullMessage;
                }
            }).call();
            // An unsuccessful status such as a stop on conflicts can leave the repository
            // mid-rebase; aborting returns the branch to where it was before the failure is
            // reported with that status.
            if (!result.getStatus().isSuccessful()) {
                if (git.getRepository().getRepositoryState().isRebasing()) {
                    git.rebase().setOperation(RebaseCommand.Operation.ABORT).call();
                }
                throw new OperationFailedException("Rewording " + id.abbreviate(7).name() + " failed: " + result.getStatus());
            }
        } catch (IOException | GitAPIException e) {
            throw new OperationFailedException(e.getMessage(), e);
        }
        // Reached only on success; the result runs the refresher and ignores the argument it is
        // given.
        return f -> refresher.run();
    }
}
