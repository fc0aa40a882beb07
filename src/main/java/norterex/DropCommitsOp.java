/*
 * Deletes one local ref with JGit in the repository found from the root path, then reports that
 * refs changed. The delete is forced. Only the results FORCED, FAST_FORWARD and NO_CHANGE count as
 * success; any other result or an IOException becomes an OperationFailedException naming the ref.
 * The result returned is always null.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * Drops the locally fetched commits of a pull request by deleting the local ref that holds them.
 */
public final class DropCommitsOp extends GitOperation {
    private final RootedRepository repository;
    private final GitRef ref;

    public DropCommitsOp(@NotNull RootedRepository repository, @NotNull GitRef ref) {
        super(repository);
        this.repository = repository;
        this.ref = ref;
    }

    @Override
    protected Result execute(@NotNull DataSource dataSource, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                             @NotNull OperationChangeListener changeStatus, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        // try-with-resources closes the JGit repository even when the delete fails. findGitDir
        // looks for the git directory starting at the root directory.
        try (Repository git = new FileRepositoryBuilder().findGitDir(repository.resolve(RepoPath.ROOT).toFile()).build()) {
            final RefUpdate update = git.updateRef(ref.getFullName());
            // Forcing lets the delete go through even when the commits the ref points to are not
            // reachable from elsewhere.
            update.setForceUpdate(true);
            final RefUpdate.Result result = update.delete();
            // Any other result, such as LOCK_FAILURE or REJECTED_CURRENT_BRANCH, fails the
            // operation with the result's name in the message.
            if (result != RefUpdate.Result.FORCED && result != RefUpdate.Result.FAST_FORWARD && result != RefUpdate.Result.NO_CHANGE) {
                throw new OperationFailedException("Could not delete '" + ref.getFullName() + "': " + result);
            }
        } catch (IOException e) {
            throw new OperationFailedException("Could not delete '" + ref.getFullName() + "'.", e);
        }
        // Reached only after a successful delete, since every failure path throws first.
        changeStatus.notifyChanged(dataSource, ChangeKind.REFS, true);
        return null;
    }
}
