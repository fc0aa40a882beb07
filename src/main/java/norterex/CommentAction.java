package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A comment operation on the pull request state of a repository, run with the repository's client
 * environment; the comment writer stores the comments it adds.
 */
public abstract class CommentAction {

    @NotNull
    protected final ServiceLocator locator;

    protected CommentAction(@NotNull ServiceLocator locator) {
        this.locator = locator;
    }

    protected abstract void execute(@NotNull Repository7 repository,
                                    @NotNull CommentWriter commentWriter,
                                    @NotNull RepositoryClientEnvironment environment,
                                    @NotNull Output output,
                                    @NotNull RepositoryChangeListener changeListener,
                                    @NotNull RefreshListener refreshListener,
                                    @NotNull CommitOptions options,
                                    @NotNull ProgressMonitor monitor,
                                    @NotNull DialogParent parent) throws GitException2;
}
