/*
 * Pairs a repository with its configuration behind one interface whose two abstract getters back
 * every other method. The default methods are aliases: getRepo, getRepositoryKey and getContext
 * return getRepository, getConfig returns getGraph, and getRemotes, getRemoteUrls and
 * getRepositories return the configuration's remote list. The factories of, create and forConfig
 * build the same anonymous implementation holding the two given references. The FileNode variant
 * takes the configuration from the node itself.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A repository together with its configuration (remotes, branches, upstreams), as the pull request
 * providers read them.
 */
public interface GraphProvider {

    @NotNull
    RootedRepository getRepository();

    @NotNull
    RepositoryConfig getGraph();

    @NotNull
    default RootedRepository getRepo() {
        return getRepository();
    }

    @NotNull
    default RootedRepository getRepositoryKey() {
        return getRepository();
    }

    @NotNull
    default RootedRepository getContext() {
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
        // Returns the remote list itself, so its elements are whatever getRemotes yields.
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
    static GraphProvider of(@NotNull RootedRepository repository, @NotNull RepositoryConfig graph) {
        return new GraphProvider() {
            @NotNull
            @Override
            public RootedRepository getRepository() {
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
    static GraphProvider create(@NotNull RootedRepository repository, @NotNull RepositoryConfig graph) {
        return of(repository, graph);
    }

    @NotNull
    static GraphProvider forConfig(@NotNull RootedRepository repository, @NotNull RepositoryConfig graph) {
        return of(repository, graph);
    }
}
