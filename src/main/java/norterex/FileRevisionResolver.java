/*
 * Searches history from a path at a commit and returns the first visited commit that the history
 * walker marks as containing the file. A root ref returns its own commit id without walking. The
 * walk callback stores the match in a one-slot array and stops there. Cancellation on the monitor
 * aborts the walk by throwing a GitException that the callback's signature does not declare. Walk
 * IOExceptions are rethrown as OperationFailedException.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileRevisionResolver
{
    private final RepositoryHolder repository;

    public FileRevisionResolver(@NotNull RepositoryHolder repository) {
        this.repository = repository;
    }

    @Nullable
    public CommitId findLastCommit(@NotNull PathAtCommit commitRef, @NotNull HistoryMode walkContext, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        if (commitRef.getRef().isRoot()) {
            return commitRef.getCommitId();
        }

        // A one-element array lets the lambda record the result, because lambdas can only capture
        // effectively final locals.
        CommitId[] lastCommit = new CommitId[1];
        try {
            HistoryWalker walker = new HistoryWalker(walkContext, HistoryCommitInfo::new, false, false);
            walker.walkCommits(getRepository().getRepository(), Collections.singleton(commitRef),
                    (commitID, commitName, parents, containsFile) -> {
                        if (monitor.isCancelled()) {
                            // The callback cannot declare checked exceptions, so sneakyThrow
                            // rethrows the GitException unchecked to end the walk.
                            throw sneakyThrow(new GitException());
                        }

                        if (containsFile) {
                            lastCommit[0] = ((HistoryCommitInfo) commitID).getId();
                            // Returning false after the first match ends the search, while true
                            // keeps walking.
                            return false;
                        }

                        return true;
                    }, new MonitorAdapter(monitor));
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }

        // Stays null when no visited commit contains the file.
        return lastCommit[0];
    }

    private RepositoryHolder getRepository() {
        final RepositoryHolder repo = this.repository;
        // ensureValid throws OperationFailedException when the holder cannot open its repository,
        // so no walk starts on a broken location.
        repo.ensureValid();
        return repo;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
