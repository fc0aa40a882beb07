package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registers a nested repository that is not yet a submodule as submodule of its parent, with the
 * URL of the nested repository's origin remote.
 */
final class RegisterSubmoduleOperation extends BaseRepoOperation {

    RegisterSubmoduleOperation(@NotNull DataSource repository, @NotNull DialogParent parent) {
        super(Collections.singletonList(repository));
    }

    @Nullable
    @Override
    protected Result apply(List paths, RepositoryClientEnvironment environment, Output output, PathRefreshListener refresher,
                           ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException {
        final SubmoduleCommands commands = environment.getGitCommands();
        for (Iterator i = new RepoPathIterator(paths, options); i.hasNext(); ) {
            final RepoPath path = (RepoPath) i.next();
            final Path nested = RepoPath.resolveIn(environment.getRepositoryPath(), path);
            final ExcludedRef origin = RepositoryConfig.loadFromPath(nested, environment.getConnection()).getOriginRemote();
            if (origin == null) {
                throw new OperationFailedException("The repository '" + path.getUnrootedPath() + "' has no remote to register it with.",
                                        "A submodule needs the URL its repository is cloned from. Add a remote to the repository first.");
            }

            // With a repository already at the path, git adds it in place instead of cloning.
            commands.addSubmodule(path, origin.getUrl(), null, output.getMode());

            refresher.refreshPath(path, ChangeKind.CONTENT, true);
            refresher.refreshPath(RepoPath.ROOT, ChangeKind.STRUCTURE, true);
        }
        return null;
    }
}
