package norterex;

import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One step of sending local commits to a Subversion branch: the commits still to send (the last
 * one goes next), the remote head and the commit the next one is based on, the revisions, and the
 * rebase state that maps sent commits to their replacements. Every step makes a new state.
 */
public final class PushState {
    @NotNull
    final List<RevCommit> commits;
    final int limit;
    @Nullable
    final RevCommit head;
    @Nullable
    final RevCommit base;
    final long revision;
    final boolean merged;
    /** The revision the last commit was stored as; -1 while nothing was committed. */
    final long storedRevision;
    @NotNull
    final MemoryRebaseState rebaseState;

    public PushState(@NotNull List commits, int limit, @Nullable RevCommit head, @Nullable RevCommit base, long revision,
                     boolean merged, long storedRevision, @NotNull MemoryRebaseState rebaseState) {
        this.commits = commits;
        this.limit = limit;
        this.head = head;
        this.base = base;
        this.revision = revision;
        this.merged = merged;
        this.storedRevision = storedRevision;
        this.rebaseState = rebaseState;
    }

    public boolean hasCommits() {
        return !commits.isEmpty();
    }

    /**
     * The commit to send next; the state itself stays as it is.
     */
    @Nullable
    public RevCommit pollLast() {
        return commits.isEmpty() ? null : commits.get(commits.size() - 1);
    }

    /**
     * Whether this push already committed a revision to the remote.
     */
    public boolean hasRemoteChanges() {
        return storedRevision != -1L;
    }

    /**
     * Ahead while commits remain to be sent.
     */
    @NotNull
    public PushStatus getStatus() {
        return hasCommits() ? PushStatus.AHEAD : PushStatus.PUSHED;
    }
}
