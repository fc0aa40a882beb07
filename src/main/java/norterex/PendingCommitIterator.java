/*
 * Depth-first walk driven by the owner's pending stack: a commit accepted by the owner's filter is
 * emitted and its parents are not followed, while a rejected commit has its parents pushed and is
 * emitted only when emitNonMatching is set. The stack belongs to the owner, so consuming commits
 * here changes it for the owner too.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.jgit.revwalk.RevCommit;

class PendingCommitIterator implements CommitIterator {

    // commits that were initially pending or have already been pushed or popped
    private final Set visited;

    final PendingCommitWalk owner;

    PendingCommitIterator(PendingCommitWalk owner) {
        this.owner = owner;
        visited = new HashSet(owner.pending);
    }

    @Override
    public boolean hasNext() {
        // A non-empty stack does not promise a result: if every remaining commit is rejected and
        // emitNonMatching is false, nextCommit returns null.
        return owner.pending.size() > 0;
    }

    @SneakyThrows
    public RevCommit nextCommit() {
        RevCommit next;

        do {
            if (owner.pending.size() == 0) return null;

            next = null;

            try {
                RevCommit commit = (RevCommit) owner.pending.pop();
                visited.add(commit);
                owner.walk.parseBody(commit);
                if (owner.filter.include(owner.walk, commit)) {
                    next = commit;
                }
                else {
                    // Scan parents
                    for (RevCommit parent : commit.getParents()) {
                        // Each parent is added at most once
                        if (visited.add(parent)) owner.pending.push(parent);
                    }
                    if (owner.emitNonMatching) {
                        next = commit;
                    }
                }
            } catch (IOException e) {
                throw CommitWalkException.wrap(e);
            }

        } while (next == null);

        return next;
    }

    @Override
    public Object next() {
        return nextCommit();
    }
}
