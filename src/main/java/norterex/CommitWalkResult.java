/*
 * Carries a walk's outcome: the commits from the start commit onward, and the commit where the
 * walk met visited history, or null when they never met.
 */
package norterex;

import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitWalkResult {
    private final List commits;
    private RevCommit boundary;

    public CommitWalkResult(@NotNull List commits, @Nullable RevCommit boundary) {
        super();
        this.commits = commits;
        this.boundary = boundary;
    }

    @NotNull
    public List getCommits() {
        return commits;
    }
}
