/*
 * Renames a local branch by running git branch -m with the branch's short name and the new name,
 * inside a client environment opened for the repository. After git succeeds, it tells the change
 * listener that the repository changed. The nested command class only supplies the branch
 * subcommand to the shared git runner.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renames a local branch with {@code git branch -m}; its tracking configuration moves with it.
 */
final class RenameBranchCommand implements Command {

    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final GitRef branch;
    @NotNull
    private final String newName;

    RenameBranchCommand(@NotNull RootedRepository repository, @NotNull GitRef branch, @NotNull String newName) {
        this.repository = repository;
        this.branch = branch;
        this.newName = newName;
    }

    @NotNull
    @Override
    public Set getCommandNames() {
        return Collections.singleton(repository.getPath());
    }

    @Nullable
    @Override
    public Result execute(@NotNull Object context, @NotNull Output output, @NotNull OperationChangeListener changeListener,
                          @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
        // The environment is closed by try-with-resources before the listener is notified. The
        // context must be a ClientEnvironmentFactory, or the cast throws ClassCastException.
        try (RepositoryClientEnvironment environment = ((ClientEnvironmentFactory) context).createClientEnvironment(repository)) {
            final List args = new ArrayList();
            args.add("-m");
            // Argument order follows git branch -m: old name first, then new name.
            args.add(branch.getNameWithoutRemote());
            args.add(newName);
            new BranchCommand(environment).run(args, output.getMode());
        }
        // This line is reached only when git succeeded, since a failure throws
        // OperationFailedException out of execute. The root path reports the repository as a whole
        // as changed.
        changeListener.notifyChanged(new DataSourceImpl(repository, RepoPath.ROOT), ChangeKind.CHANGED, false);
        return null;
    }

    private static final class BranchCommand extends RepositoryGitCommand {
        BranchCommand(@NotNull RepositoryClientEnvironment environment) {
            super(environment.getRepository(), environment);
        }

        void run(@NotNull List args, @NotNull CommandListener listener) throws OperationFailedException {
            runCommand("branch", args, listener);
        }
    }
}
