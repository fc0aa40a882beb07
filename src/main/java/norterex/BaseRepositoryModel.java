/*
 * Serves as a fixed base for repository log models. It keeps the one working-tree location given
 * at construction, answers every ref query with the root path, and reports itself busy with no
 * error message. Each call to getModel builds a new data source from the location's configuration.
 * Only getRepositoryPath can be overridden, since every other method here is final.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseRepositoryModel implements LogRepositoryModel, RepositoryTreeTarget {
    private final WorkingTreeLocation repository;

    protected BaseRepositoryModel(@NotNull WorkingTreeLocation p_repository) {
        // p_repository cannot be null
        repository = p_repository;
    }

    @Override
    public final boolean isBusy() {
        // Returns true unconditionally, without consulting any state.
        return true;
    }

    @Override
    public final DataSource getModel() {
        return new DataSourceImpl(repository.getConfig(), RepoPath.ROOT);
    }

    @Override
    @NotNull
    public final RepoPath getRootRef() {
        return RepoPath.ROOT;
    }

    @Override
    public final RepoPath getHeadRef() {
        return RepoPath.ROOT;
    }

    @Override
    @Nullable
    public final String getErrorMessage() {
        return null;
    }

    @Override
    @NotNull
    public final RepoPath getCurrentRef() {
        return RepoPath.ROOT;
    }

    @Override
    @NotNull
    public RootedRepository getRepositoryPath() {
        return repository.getConfig();
    }

    public final RepoPath getDefaultRef() {
        return RepoPath.ROOT;
    }

    @NotNull
    public final WorkingTreeLocation getRepository() {
        return repository;
    }
}
