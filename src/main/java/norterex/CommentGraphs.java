package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The refs of a repository as a graph from each commit to the refs pointing at it.
 */
final class CommentGraphs {

    private CommentGraphs() {
    }

    /**
     * Loads the refs of the repository; with applyRefLimits the configured ref limits apply.
     */
    @NotNull
    static RefDatabase collectRoots(@NotNull GitRepository repository, boolean applyRefLimits) {
        return RefDatabase.load(repository, applyRefLimits);
    }

    /**
     * Maps each commit to the refs pointing at it.
     */
    @NotNull
    static CommentGraph toGraph(@NotNull RefDatabase refs) {
        return RefDatabase.buildRefIndex(refs);
    }
}
