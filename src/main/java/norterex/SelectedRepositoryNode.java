package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repository node of a tab whose repositories tree has exactly one repository selected: the
 * node stands for the root of that repository's working tree.
 */
final class SelectedRepositoryNode implements ScanNode {
    @NotNull
    private final FileNode repository;
    @NotNull
    private final DataSource root;

    SelectedRepositoryNode(@NotNull FileNode repository) {
        this.repository = repository;
        this.root = new DataSourceImpl(repository, RepoPath.ROOT);
    }

    @NotNull
    @Override
    public DataSource getRoot() {
        return root;
    }

    @NotNull
    @Override
    public FileNode getRepository() {
        return repository;
    }
}
