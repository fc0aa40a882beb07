package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.RebaseCommand;
import org.eclipse.jgit.api.RebaseResult;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.RebaseTodoLine;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * Squashes commits of the current branch into the oldest of them, with an interactive rebase from
 * that commit's parent: the other commits are melded into it, all other commits are kept.
 */
public final class SquashRequest implements Runnable {

    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final List<CommitId> commits;

    public SquashRequest(@NotNull RootedRepository repository, @NotNull List<CommitId> commits) {
        this.repository = repository;
        // The list is copied, so later changes to the caller's list don't affect the run.
        this.commits = new ArrayList<>(commits);
    }

    @Override
    public void run() {
        // Returns before the repository is even opened.
        if (commits.size() < 2) {
            return;
        }
        try (Git git = Git.open(repository.getPath().toFile())) {
            final Set<ObjectId> ids = new HashSet<>();
            RevCommit oldest = null;
            try (RevWalk walk = new RevWalk(git.getRepository())) {
                for (CommitId commit : commits) {
                    final RevCommit revCommit = walk.parseCommit(ObjectId.fromString(commit.getHash()));
                    ids.add(revCommit.getId());
                    // Oldest means the earliest commit time, not ancestry; with equal times the
                    // commit listed first is kept, because the comparison is strict.
                    if (oldest == null || revCommit.getCommitTime() < oldest.getCommitTime()) {
                        oldest = revCommit;
                    }
                }
            }
            // The root commit has no parent to rebase onto.
            if (oldest == null || oldest.getParentCount() == 0) {
                throw new WrappedException(new OperationFailedException("The first commit of the repository can't be squashed."));
            }
            final RebaseResult result = git.rebase()
                    .setUpstream(oldest.getParent(0))
                    .runInteractively(new SquashHandler(ids))
                    .call();
            if (!result.getStatus().isSuccessful()) {
                // Only a rebase that is still in progress is aborted, which returns the branch to
                // where it was before the call.
                if (git.getRepository().getRepositoryState().isRebasing()) {
                    git.rebase().setOperation(RebaseCommand.Operation.ABORT).call();
                }
                throw new WrappedException(new OperationFailedException("The commits couldn't be squashed: " + result.getStatus()));
            }
        } catch (IOException | GitAPIException e) {
            throw new WrappedException(new OperationFailedException(e));
        }
    }

    /**
     * Keeps the first listed commit to squash as pick and turns the others into squash.
     */
    private static final class SquashHandler implements RebaseCommand.InteractiveHandler {
        private final Set<ObjectId> ids;

        SquashHandler(@NotNull Set<ObjectId> ids) {
            this.ids = ids;
        }

        @Override
        public void prepareSteps(List<RebaseTodoLine> steps) {
            boolean first = true;
            for (RebaseTodoLine step : steps) {
                if (step.getCommit() == null || !isSquashed(step)) {
                    continue;
                }
                if (first) {
                    first = false;
                } else {
                    try {
                        // setAction declares a checked exception, so it is rethrown unchecked to
                        // fit the handler's signature.
                        step.setAction(RebaseTodoLine.Action.SQUASH);
                    } catch (Exception e) {
                        throw new WrappedException(e);
                    }
                }
            }
        }

        private boolean isSquashed(@NotNull RebaseTodoLine step) {
            for (ObjectId id : ids) {
                if (step.getCommit().prefixCompare(id) == 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String modifyCommitMessage(String message) {
            // The combined message JGit builds for the squash is kept unchanged.
            return message;
        }
    }
}
