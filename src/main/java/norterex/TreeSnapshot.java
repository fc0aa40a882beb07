package norterex;

import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * The tree state of a repository taken at one moment, to compare with a later one.
 */
public final class TreeSnapshot {
    @NotNull
    private final TreeId tree;

    /**
     * @param includeRef     whether the current ref belongs to the state
     * @param includeRemotes whether the names of the remotes belong to the state
     */
    @NotNull
    public static TreeSnapshot create(@NotNull RepositoryFacade repository, boolean includeRef, boolean includeRemotes) {
        String refName = null;
        if (includeRef) {
            final GitRef current = repository.getCurrentRef();
            refName = current != null ? current.toString() : null;
        }
        if (includeRemotes) {
            final Set<String> remotes = new TreeSet<>();
            for (Object remote : repository.getRemoteNames()) {
                remotes.add(String.valueOf(remote));
            }
            refName = refName + " " + remotes;
        }
        return new TreeSnapshot(new TreeId(repository.getHeadId(), refName));
    }

    private TreeSnapshot(@NotNull TreeId tree) {
        this.tree = tree;
    }

    @NotNull
    public TreeId getTree() {
        return tree;
    }
}
