package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A repository together with its configuration (remotes, branches, upstreams), as the pull request
 * providers read them.
 */
public interface GraphProvider {

    @NotNull
    Repository7 getRepository();

    @NotNull
    RepositoryConfig getGraph();

    @NotNull
    default Repository7 getRepo() {
        return getRepository();
    }

    @NotNull
    default Repository7 getRepositoryKey() {
        return getRepository();
    }

    @NotNull
    default Repository7 getContext() {
        return getRepository();
    }

    @NotNull
    default RepositoryConfig getConfig() {
        return getGraph();
    }

    /** The remotes (ExcludedRef) of the repository's configuration. */
    @NotNull
    default List getRemotes() {
        return getGraph().getRemotes();
    }

    @NotNull
    default List getRemoteUrls() {
        return getRemotes();
    }

    @NotNull
    default List getRepositories() {
        return getRemotes();
    }

    @NotNull
    static GraphProvider of(@NotNull FileNode node) {
        return of(node, node.getRepositoryConfig());
    }

    @NotNull
    static GraphProvider of(@NotNull Repository7 repository, @NotNull RepositoryConfig graph) {
        return new GraphProvider() {
            @NotNull
            @Override
            public Repository7 getRepository() {
                return repository;
            }

            @NotNull
            @Override
            public RepositoryConfig getGraph() {
                return graph;
            }
        };
    }

    @NotNull
    static GraphProvider create(@NotNull Repository7 repository, @NotNull RepositoryConfig graph) {
        return of(repository, graph);
    }

    @NotNull
    static GraphProvider forConfig(@NotNull Repository7 repository, @NotNull RepositoryConfig graph) {
        return of(repository, graph);
    }
}
