package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A sequence of commits being applied one by one, e.g. a cherry-pick of several commits. The
 * listed commits are marked as todo steps in their order.
 */
final class ListStep implements RebaseStep {

    @NotNull
    private final List<CommitId> commits;

    ListStep(@NotNull List<CommitId> commits) {
        this.commits = new ArrayList<>(commits);
    }

    /**
     * Replaces ids that were rewritten; ids missing from the map are kept.
     */
    @Override
    public void remapCommits(Map map) {
        for (int i = 0; i < commits.size(); i++) {
            final LogCommit commit = (LogCommit) map.get(commits.get(i));
            if (commit != null) {
                commits.set(i, commit.getTargetId());
            }
        }
    }

    @Override
    @Nullable
    public ControlPair describeRebase(List entries) {
        boolean found = false;
        for (final LogCommit commit : (List<LogCommit>) entries) {
            final int index = commits.indexOf(commit.getId());
            if (index >= 0) {
                commit.addMark(new RebaseMark(MarkKind.todo, Integer.valueOf(index + 1)));
                found = true;
            }
        }
        if (!found) {
            return null;
        }
        return new ControlPair("applying " + commits.size() + (commits.size() == 1 ? " commit" : " commits"), true);
    }

    /**
     * The listed commits keep their own parents; nothing is linked.
     */
    @Override
    public void applyTo(LogCommit commit) {
    }
}
