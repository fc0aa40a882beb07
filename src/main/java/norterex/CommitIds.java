package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the ids of commits.
 */
public final class CommitIds {

    private CommitIds() {
    }

    /**
     * The abbreviated id shown to the user.
     */
    @NotNull
    public static String shorten(@NotNull CommitId commit) {
        return CommitIdFormat.shorten(commit);
    }

    /**
     * The ids of the commits, in their order; commits without an id are left out.
     */
    @NotNull
    public static Set<CommitId> collect(@NotNull Collection commits) {
        final Set<CommitId> ids = new LinkedHashSet<>();
        for (Commit3 commit : (Collection<Commit3>) commits) {
            final CommitId id = commit.getCommitId();
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }
}
