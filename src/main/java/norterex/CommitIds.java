package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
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
     * One selection per commit, in their order: the refs of the commit, then its id; commits
     * without an id are left out.
     */
    @NotNull
    public static Set<List<CommitIdentity>> collect(@NotNull Collection commits) {
        final Set<List<CommitIdentity>> selections = new LinkedHashSet<>();
        for (LogGraphCommit commit : (Collection<LogGraphCommit>) commits) {
            final CommitId id = commit.getCommitId();
            if (id != null) {
                final List<CommitIdentity> selection = new ArrayList<>();
                for (CommitRowRef ref : commit.getRefs()) {
                    if (ref.hasRef()) {
                        selection.add(ref.getRef());
                    }
                }
                selection.add(new CommitIdView(id));
                selections.add(selection);
            }
        }
        return selections;
    }
}
