package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;

/**
 * Represents a commit in a graph
 */
public class Commit {

    private final GitObjectId id;
    private List parents;
    private BranchTipResolver graph;

    /**
     * For commits that are resolved later upon
     * lazy resolution of the parents.
     *
     * @param id: the id of an existing commit.
     */
    Commit(BranchTipResolver graph, GitObjectId id) {

        this.graph = graph;
        this.id = id;
        this.parents = null; // indicate that resolve needs to happen
    }

    /**
     * For commits that already have resolved parents.
     *
     * @param commit: the commit whose id and parents are taken
     */
    Commit(BranchTipResolver graph, RevCommit commit) {

        // graph must be assigned before wrapParents, which hands it to each parent.
        this.graph = graph;
        // Only a copy of the id is kept, not the RevCommit.
        this.id = GitObjectId.fromNonNullId(commit.copy());
        this.parents = wrapParents(commit);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Commit commit = (Commit) o;

        // Equality and hash use only the id; parents and graph are ignored.
        if (id != null ? !id.equals(commit.id) : commit.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return id.toString();
    }

    /**
     * Returns the unique id of this commit.
     *
     * @return an object identifier
     */
    public GitObjectId getId() {
        return id;
    }

    /**
     * Returns the parents of this commit, resolving them from the graph
     * on first access if they are not known yet.
     */
    public List getParents() {
        // Resolved through the graph on first access and kept; a null result leads to another
        // resolution on the next call.
        if (parents == null) {
            parents = loadParents();
        }

        return parents;
    }

    /**
     * Gets the number of parents of this commit (0 if root commit).
     *
     * @return number of parents
     */
    public int getParentCount() {
        return getParents().size();
    }

    /**
     * Gets the parent of this commit by index.
     *
     * @param index of the parent to return
     * @return the parent commit or null if there is no parent.
     */
    public Commit getParent(int index) {
        // Only an index at or past the end yields null; a negative index goes to List.get.
        if (index >= getParentCount()) return null;

        return (Commit) getParents().get(index);
    }

    public List wrapParents(RevCommit commit) {
        List parents = new ArrayList(commit.getParentCount());

        if (commit.getParentCount() > 0) {
            for (RevCommit c : commit.getParents()) {
                // Parents are created unresolved, so their own parents are loaded from the graph
                // only when asked for.
                parents.add(new Commit(graph, GitObjectId.fromObjectId(c.copy())));
            }
        }

        return parents;
    }

    private List loadParents() {
        return graph.resolveParents(getId());
    }
}
