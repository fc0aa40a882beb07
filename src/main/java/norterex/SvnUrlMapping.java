package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a Subversion external is cloned from: the repository root its URL is relative to, the
 * branch layout to clone with, and the location itself.
 */
public final class SvnUrlMapping {

    @NotNull
    private final RepositoryUrl rootUrl;
    @NotNull
    private final SvnBranchLayout layout;
    @NotNull
    private final LogRange target;

    public SvnUrlMapping(@NotNull RepositoryUrl rootUrl, @NotNull SvnBranchLayout layout, @NotNull RepositoryUrl targetUrl) {
        this.rootUrl = rootUrl;
        this.layout = layout;
        this.target = LogRange.of(targetUrl);
    }

    @NotNull
    public RepositoryUrl getRootUrl() {
        return rootUrl;
    }

    @NotNull
    public SvnBranchLayout getLayout() {
        return layout;
    }

    @NotNull
    public LogRange getTarget() {
        return target;
    }
}
