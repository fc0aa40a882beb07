package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a bisect session in the log: good commits are marked done, bad ones todo, and the
 * description tells how many candidates are left.
 */
final class BisectStep implements RebaseStep {

    @NotNull
    private final BisectHistory history;

    BisectStep(@NotNull BisectHistory history) {
        this.history = history;
    }

    @Override
    public void remapCommits(Map map) {
        history.remap(map);
    }

    @Override
    @Nullable
    public ControlPair describeRebase(List commits) {
        int candidates = 0;
        for (final LogCommit commit : (List<LogCommit>) commits) {
            final CommitId id = commit.getId();
            if (history.isGood(id)) {
                commit.addMark(new RebaseMark(MarkKind.done, null));
            } else if (history.isBad(id)) {
                commit.addMark(new RebaseMark(MarkKind.todo, null));
            } else if (history.isCandidate(id)) {
                candidates++;
            }
        }
        if (history.isComplete()) {
            return new ControlPair("bisecting: first bad commit found", true);
        }
        return new ControlPair("bisecting: " + candidates + (candidates == 1 ? " commit" : " commits") + " left to test", true);
    }

    /**
     * Bisecting does not rewrite commits, so nothing is linked.
     */
    @Override
    public void applyTo(LogCommit commit) {
    }
}
