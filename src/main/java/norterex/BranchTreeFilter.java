package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories a review tree is narrowed to; a repository can be added once, while reviews are
 * enabled.
 */
public final class BranchTreeFilter {

    @NotNull
    private final ReviewHost host;
    @NotNull
    private final RepoView view;
    private final Set<Object> repositories = new LinkedHashSet<>();

    public BranchTreeFilter(@NotNull ReviewHost host, @NotNull RepoView view) {
        this.host = host;
        this.view = view;
    }

    /**
     * Whether the repository can still be added.
     */
    public synchronized boolean accepts(@NotNull ModelNode node) {
        return host.getFeatures().isEnabled() && !repositories.contains(node);
    }

    public synchronized void add(@NotNull ModelNode node) {
        repositories.add(node);
    }
}
