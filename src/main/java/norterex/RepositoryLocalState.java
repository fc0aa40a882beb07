package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * What the local state of a repository is computed from: which submodules take part.
 */
public final class RepositoryLocalState {

    @NotNull
    private final Predicate<RepoPath> filter;

    public RepositoryLocalState(@NotNull Predicate<RepoPath> filter) {
        this.filter = filter;
    }

    @NotNull
    public Predicate<RepoPath> getFilter() {
        return filter;
    }
}
