/*
 * Pairs an ordered list of repositories with a separate set of those that are visible, and stores
 * both as passed. NONE is a shared empty instance.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories a selection resolves to, and which of them are visible in the view.
 */
public final class RepositoryResolution {

    public static final RepositoryResolution NONE = new RepositoryResolution(Collections.emptyList(), Collections.emptySet());

    @NotNull
    private final List<StoredRepository> refs;
    @NotNull
    private final Set<StoredRepository> visible;

    public RepositoryResolution(@NotNull List<StoredRepository> refs, @NotNull Set<StoredRepository> visible) {
        this.refs = refs;
        this.visible = visible;
    }

    @Nullable
    public StoredRepository getFirstRef() {
        // Null for an empty list, otherwise index 0, so the list's order decides which repository
        // is first.
        return refs.isEmpty() ? null : refs.get(0);
    }

    public int getRefCount() {
        return refs.size();
    }

    public boolean isVisibleRef(@NotNull StoredRepository repository) {
        // Checks only the visible set, whether or not the repository is also in refs.
        return visible.contains(repository);
    }
}
