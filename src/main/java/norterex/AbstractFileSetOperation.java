/*
 * Gathers the set of file paths a commit changes relative to its parents, then hands that set to a
 * subclass in a later UI step. run casts its object to a ClientEnvironmentFactory and delegates to
 * prepare. prepare opens a client environment for the stored root, looks up the stored commit and
 * calls collectFiles, and the environment is closed before prepare returns. The returned Result
 * only calls apply with the collected set and the DialogParent it is given, so subclasses get a
 * finished set and no open environment.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFileSetOperation implements ArgumentCommand
{
    private final RootedRepository options;
    private final CommitId repository;
    
    /**
     * Receives the collected paths; it is called only from the Result that prepare returns, after
     * the client environment has been closed.
     */
    protected abstract void apply(final Set set, final DialogParent parent);
    
    public static Set collectFiles(@NotNull final GitCommitInfo commitInfo3, @NotNull final LocalGitRepository repo) {
        if (commitInfo3 == null) {
            throwNullArgument(0);
        }
        if (repo == null) {
            throwNullArgument(1);
        }
        final CommitId commitId = commitInfo3.getCommitId();
        final HashSet set = new HashSet();
        // CollectingListener adds each reported change's path to this HashSet, so a path changed
        // against several parents appears only once.
        new TreeStatusWalker(repo, false, false).walk(commitInfo3.getParentIds(), commitId, new CollectingListener(set));
        return set;
    }
    
    protected AbstractFileSetOperation(@NotNull final RootedRepository options, @NotNull final CommitId repository) {
        super();
        if (options == null) {
            throwNullArgument(2);
        }
        if (repository == null) {
            throwNullArgument(3);
        }
        this.options = options;
        this.repository = repository;
    }
    
    @Nullable
    public Result prepare(@NotNull final ClientEnvironmentFactory clientEnvironmentFactory, @NotNull final ProgressDisplay commitOptions2, @NotNull final ProgressMonitor progressMonitor, @NotNull final DialogParent dialogParent) {
        if (clientEnvironmentFactory == null) {
            throwNullArgument(4);
        }
        if (commitOptions2 == null) {
            throwNullArgument(5);
        }
        if (progressMonitor == null) {
            throwNullArgument(6);
        }
        if (dialogParent == null) {
            throwNullArgument(7);
        }
        final Set set;
        try (final RepositoryClientEnvironment clientEnvironment = clientEnvironmentFactory.createClientEnvironment(this.options)) {
            final LocalGitRepository repositoryHandle = clientEnvironment.getRepositoryHandle();
            set = collectFiles(repositoryHandle.getCommit(this.repository), repositoryHandle);
        }
        // The set is captured now, so each later call of the returned Result reuses the same paths
        // without walking the commit again.
        return parent -> this.apply(set, parent);
    }
    
    @Nullable
    @Override
    public Result run(@NotNull final Object o, @NotNull final ProgressDisplay commitOptions2, @NotNull final ProgressMonitor progressMonitor, @NotNull final DialogParent dialogParent) {
        return this.prepare((ClientEnvironmentFactory)o, commitOptions2, progressMonitor, dialogParent);
    }
    
    // Reports a violated @NotNull contract; the index tells which parameter.
    private static void throwNullArgument(final int i) {
        final Object[] array = new Object[1];
        // Maps the caller's index to the parameter's position within its own method: for example,
        // index 6 is progressMonitor, the third parameter of prepare, and yields "2".
        switch (i) {
            case 1:
            case 3:
            case 5: {
                array[0] = "1";
                break;
            }
            case 6: {
                array[0] = "2";
                break;
            }
            case 7: {
                array[0] = "3";
                break;
            }
            default: {
                array[0] = "0";
                break;
            }
        }
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", array));
    }
}
