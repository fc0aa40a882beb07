/*
 * Finds where a new commit joins already-seen history by following first-parent chains. A growing
 * visited list, seeded by the constructor and extended by every walk, carries progress across
 * calls. findPath opens a RevWalk per call, steps the new chain and the visited chain in turn
 * until one meets the other or both end, and returns the new chain up to the meeting commit.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

public class CommitPathFinder {
    private final GitSvnRepository repository;
    private final List visited;

    public CommitPathFinder(GitSvnRepository repository, RevCommit visited) {
        super();
        this.repository = repository;
        this.visited = new ArrayList();
        getVisited().add(visited);
    }

    @NotNull
    public CommitWalkResult findPath(RevCommit commit) {
        // A commit already visited needs no walk: the result has no commits and the commit itself
        // as boundary.
        if (isVisited(commit))
            return new CommitWalkResult((List) Collections.emptyList(), commit);
        RevWalk tmp = new RevWalk(repository.getRepository());
        CommitWalkResult result = null;
        try {
            result = walkPath(tmp, commit);
            return result;
        }
        finally {
            ResourceCloser.close(tmp);
        }
    }

    private List getVisited() {
        return visited;
    }

    private boolean isVisited(RevCommit commit) {
        return this.contains(commit, this.getVisited());
    }

    private boolean contains(RevCommit commit, List values) {
        return indexOf(commit, values) != -1;
    }

    private int indexOf(RevCommit commit, List values) {
        int i = 0;
        for (i = 0; i < values.size(); ++i) {
            AnyObjectId objectId1 = ((ObjectId) values.get(i)).toObjectId();
            AnyObjectId objectId2 = commit.getId();
            if (!objectId1.equals(objectId2)) continue;
            return i;
        }
        return -1;
    }

    // Follows the first-parent chains of the new commit and of the visited commits until they meet.
    private CommitWalkResult walkPath(RevWalk walk, RevCommit commit) {
        ArrayList<RevCommit> list = new ArrayList<RevCommit>();
        list.add(commit);
        while (true) {
            // Step the new chain while it has parents and is no longer than the visited chain, or
            // once the visited chain has ended, so both advance in step. Example: visited [V],
            // list [C]; C's parent P is taken, and if P is V the result is [C] with boundary V.
            if (this.hasParents(list) && (list.size() <= this.getVisited().size() || !this.hasParents(this.getVisited()))) {
                RevCommit tmp = this.firstParent(walk, list);
                if (this.isVisited(tmp))
                    return new CommitWalkResult(list, tmp);
                list.add(tmp);
                continue;
            }
            // Both chains ended without meeting, so the whole new chain is returned with a null
            // boundary.
            if (!this.hasParents(this.getVisited())) {
                return new CommitWalkResult(list, null);
            }
            RevCommit tmp = this.firstParent(walk, this.getVisited());
            int found = this.indexOf(tmp, list);
            // The visited chain reached an element of the new chain; commits from that index on
            // are shared, so only the earlier ones are returned, with the meeting commit as
            // boundary.
            if (found != -1)
                return new CommitWalkResult((List) list.subList(0, found), list.get(found));
            this.visited.add(tmp);
        }
    }

    private boolean hasParents(List commits) {
        Checks.assertTrue(commits.size() != 0);
        return this.last(commits).getParentCount() > 0;
    }

    private RevCommit last(List commits) {
        return this.toRevCommit((ObjectId) commits.get(commits.size() - 1));
    }

    private RevCommit toRevCommit(ObjectId id) {
        if (id instanceof RevCommit) {
            return (RevCommit) id;
        }
        return this.repository.getCommit(GitObjectId.fromNonNullId(id));
    }

    @SneakyThrows
    private RevCommit firstParent(RevWalk walk, List commits) {
        RevCommit tmp = this.last(commits).getParent(0);
        try {
            walk.parseBody(tmp);
            return tmp;
        }
        catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }
    }
}
