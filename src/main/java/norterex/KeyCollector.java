package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keys the entries of a repository by commit id; subclasses tell the key of an entry.
 */
public abstract class KeyCollector {

    @NotNull
    protected final RepoView view;

    protected KeyCollector(@NotNull RepoView view) {
        this.view = view;
    }

    /**
     * The commit id of the entry, or null if it has none.
     */
    @Nullable
    protected abstract CommitId getKey(Object entry);

    /**
     * The distinct keys of the entries, in entry order; entries without a key are left out.
     */
    @NotNull
    public Set<CommitId> collect(@NotNull ModelNode node, @NotNull List entries) {
        final Set<CommitId> keys = new LinkedHashSet<>();
        for (Object entry : entries) {
            final CommitId key = getKey(entry);
            if (key != null) {
                keys.add(key);
            }
        }
        return Collections.unmodifiableSet(keys);
    }
}
