package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the commits of a commit graph from a source, starting at the refs the filter accepts.
 */
public final class CommitLoader {
    @NotNull
    private final CommitSource source;
    @NotNull
    private final RefFilter filter;

    public CommitLoader(@NotNull CommitSource source, @NotNull RefFilter filter) {
        this.source = source;
        this.filter = filter;
    }

    @NotNull
    public CommitSource getSource() {
        return source;
    }

    @NotNull
    public RefFilter getFilter() {
        return filter;
    }
}
