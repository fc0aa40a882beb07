/*
 * Walks one first-parent chain backwards from a starting commit, parsing each commit's body
 * through the shared RevWalk before returning it; iteration ends after a commit with no parents.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

class CommitChainIterator implements CommitIterator {

    private RevCommit current;
    private RevWalk walk;

    public CommitChainIterator(RevWalk walk, RevCommit current) {
        this.walk = walk;
        this.current = current;
    }

    @Override
    public boolean hasNext() {
        return current != null;
    }

    public RevCommit nextCommit() {
        parseCurrentBody();
        RevCommit commit = current;
        // The parent is only looked up here; its body is parsed when its own turn comes.
        current = firstParent();
        return commit;
    }

    @SneakyThrows
    private void parseCurrentBody() {
        try {
            walk.parseBody(current);
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }
    }

    private RevCommit firstParent() {
        if (current.getParentCount() == 0) {
            return null;
        } else {
            return current.getParent(0);
        }
    }

    @Override
    public Object next() {
        return nextCommit();
    }

}
