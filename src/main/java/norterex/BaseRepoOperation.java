package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation on selected paths of one repository. It is applied inside a client environment
 * opened for the repository, with the selected paths resolved to repository paths.
 */
public abstract class BaseRepoOperation {

    @NotNull
    private final List paths;

    protected BaseRepoOperation(@NotNull Collection paths) {
        this.paths = Collections.unmodifiableList(new ArrayList(paths));
    }

    /**
     * The selected items the operation was created for.
     */
    @NotNull
    public List getPaths() {
        return paths;
    }

    /**
     * Applies the operation to the paths.
     *
     * @return the result to run afterwards, or null
     */
    @Nullable
    protected abstract Result apply(List<RepoPath> paths, RepositoryClientEnvironment environment, Output output, RefreshListener2 listener,
                                    CommitOptions2 options, ProgressMonitor monitor) throws GitException2;
}
