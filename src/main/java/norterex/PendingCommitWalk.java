package norterex;

import java.util.Stack;

import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;

/**
 * Commit source that walks the parents of pushed commits, taking pending commits from a stack.
 */
public class PendingCommitWalk implements CommitSource {

    // used for looking up and parsing the commits
    final RevWalk walk;

    /**
     * Commits still to be examined, popped last-in first-out, so traversal is depth-first.
     */
    final Stack pending;

    /**
     * Commits accepted by this filter are emitted and their parents are not scanned;
     * other commits are skipped and their parents are scanned.
     */
    RevFilter filter;

    /**
     * When true, commits rejected by the filter are emitted as well as having their parents
     * scanned.
     */
    boolean emitNonMatching;

    public PendingCommitWalk(GitSvnRepository repository) {
        walk = new RevWalk(repository.getRepository());
        pending = new Stack();
        // RevFilter.NONE accepts nothing, so by default every commit is skipped and only its
        // parents are scanned.
        filter = RevFilter.NONE;
        emitNonMatching = false;
    }

    @Override
    public CommitIterator open() {
        return new PendingCommitIterator(this);
    }

    public void setFilter(@NotNull RevFilter filter) {
        this.filter = filter;
    }

    public void setEmitNonMatching(boolean b) {
        emitNonMatching = b;
    }

    public void push(@NotNull GitObjectId ref) {
        // The commit is looked up but not parsed; the iterator parses its body when popping it.
        pending.add(walk.lookupCommit(ref.getObjectId()));
    }

    public void dispose() {
        walk.dispose();
    }
}
