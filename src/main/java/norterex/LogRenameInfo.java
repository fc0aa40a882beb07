package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the log of a file found about renames: whether the history is disjoint, whether renames
 * were followed, and the renamed paths that were not followed.
 */
public final class LogRenameInfo {
    private final boolean disjointHistory;
    private final boolean followedRenames;
    @NotNull
    private final List<RepoPath> renameCandidates;

    public LogRenameInfo(boolean disjointHistory, boolean followedRenames, @NotNull Collection<RepoPath> renameCandidates) {
        this.disjointHistory = disjointHistory;
        this.followedRenames = followedRenames;
        this.renameCandidates = List.copyOf(renameCandidates);
    }

    /** Whether the roots of the log reach the file through unrelated histories. */
    public boolean hasDisjointHistory() {
        return disjointHistory;
    }

    public boolean hasFollowedRenames() {
        return followedRenames;
    }

    @NotNull
    public List<RepoPath> getRenameCandidates() {
        return renameCandidates;
    }
}
