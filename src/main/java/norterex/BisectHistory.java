package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits marked good and bad in a bisect session, with the test whether a commit is still a
 * candidate.
 */
final class BisectHistory {

    @NotNull
    private final BisectState state;
    @NotNull
    private final List<CommitId> goodCommits;
    @NotNull
    private final List<CommitId> badCommits;

    private BisectHistory(@NotNull BisectState state) {
        this.state = state;
        this.goodCommits = new ArrayList<>((List<CommitId>) state.getGoodCommits());
        this.badCommits = new ArrayList<>((List<CommitId>) state.getBadCommits());
    }

    /**
     * Reads the history of the bisect state; must run while the refs are locked.
     */
    @NotNull
    static BisectHistory load(@NotNull BisectState state, @NotNull RefUpdater updater, @NotNull RefDatabase refStore,
                              @NotNull LocalGitRepository repository) {
        return new BisectHistory(state);
    }

    boolean isGood(@Nullable CommitId id) {
        return id != null && goodCommits.contains(id);
    }

    boolean isBad(@Nullable CommitId id) {
        return id != null && badCommits.contains(id);
    }

    boolean isCandidate(@Nullable CommitId id) {
        return state.isCandidate(id);
    }

    boolean isComplete() {
        return state.isComplete();
    }

    /**
     * Replaces ids that were rewritten; ids missing from the map are kept.
     */
    void remap(@NotNull Map map) {
        remap(goodCommits, map);
        remap(badCommits, map);
    }

    private static void remap(@NotNull List<CommitId> ids, @NotNull Map map) {
        for (int i = 0; i < ids.size(); i++) {
            final LogCommit commit = (LogCommit) map.get(ids.get(i));
            if (commit != null) {
                ids.set(i, commit.getTargetId());
            }
        }
    }
}
