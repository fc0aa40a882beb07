package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of a revision list: a commit, or the uncommitted state, of a repository path.
 */
public interface RevisionItem {

    @Nullable
    CommitId getCommit();

    @NotNull
    RepoPath getPath();

    /** The commit of the entry, as the lists key it. */
    @Nullable
    default CommitId getId() {
        return getCommit();
    }

    /** Whether the entry may be picked, e.g. as the target of a drop; every entry by default. */
    default boolean isSelectable() {
        return true;
    }

    /** What identifies the entry in its list: the commit's name and the path. */
    @NotNull
    default Pair<String, RepoPath> getKeyPair() {
        final CommitId commit = getCommit();
        return new Pair<>(commit != null ? commit.toString() : "", getPath());
    }
}
