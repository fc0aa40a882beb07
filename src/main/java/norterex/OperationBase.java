package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation on one Mercurial repository root that may produce a commit; the options are told
 * the resulting commit, and the repository is reported as changed.
 */
public abstract class OperationBase<T> implements Operation<T> {
    @NotNull
    protected final RepositoryRoot root;
    @NotNull
    protected final RewriteResultListener options;

    protected OperationBase(@NotNull RepositoryRoot root, @NotNull RewriteResultListener options) {
        this.root = root;
        this.options = options;
    }

    /**
     * Runs the operation on the repository.
     *
     * @return the commit that resulted, null if none
     */
    @Nullable
    protected abstract CommitId execute(@NotNull RootedRepository repository, @NotNull T provider, @NotNull CommandListener listener,
                                        @NotNull ProgressDisplay commitOptions) throws OperationFailedException;

    @NotNull
    @Override
    public Set getRepositoryNames() {
        return Collections.singleton(root.getPath());
    }

    @Nullable
    @Override
    public Result execute(@NotNull T provider, @NotNull Output output, @NotNull OperationChangeListener changeListener,
                          @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final RootedRepository repository = new ClientConfig(root.getPath());
        CommitId result = null;
        boolean success = false;
        try {
            result = execute(repository, provider, output.getListener(), commitOptions);
            success = true;
        } finally {
            changeListener.notifyChanged(new DataSourceImpl(repository, RepoPath.ROOT), ChangeKind.RECURSIVE, success);
            options.onResult(repository, result);
        }
        return null;
    }
}
