/*
 * Maps each point of a RefPointSet to the set of points it depends on. For every dependency commit
 * of a point, build searches the commit lists of the other branches. It turns the commit's index
 * into a revision using that branch's offset and takes the nearest point at or below that
 * revision. Commits that match no list or no point are dropped, so a point may end with no
 * parents.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ParentGraph
{
    private final Map edges;

    @NotNull
    public static ParentGraph build(
        @NotNull RefPointSet pointSet, @NotNull CommitLists commitLists, @NotNull PushDependencies dependencies)
    {
        Map edges = new HashMap();
        for(BranchPoint pf : (Collection<BranchPoint>) pointSet.getPoints()) {
            edges.put(pf, resolveParents(pf, pointSet, commitLists, dependencies));
        }
        return new ParentGraph(edges);
    }

    private ParentGraph(@NotNull Map edges) {
        this.edges = edges;
    }

    @NotNull
    private static Set resolveParents(
        @NotNull BranchPoint pf,
        @NotNull RefPointSet pointSet,
        @NotNull CommitLists commitLists,
        @NotNull PushDependencies dependencies)
    {
        Set result = new HashSet();
        for(Commit parent : (Collection<Commit>) dependencies.getDependencies(pf)) {
            BranchPoint parentPf = resolveCommit(parent, pf, pointSet, commitLists);
            if (parentPf != null) {
                result.add(parentPf);
            }
        }
        return result;
    }

    @Nullable
    private static BranchPoint resolveCommit(
        @NotNull Commit parent, @NotNull BranchPoint pf, @NotNull RefPointSet pointSet, @NotNull CommitLists commitLists)
    {
        // The point's own branch is excluded, so a dependency found only on the same branch yields
        // no edge.
        return resolveInRefs(parent, refsExcept(pf.getBranch(), commitLists), pointSet, commitLists);
    }

    /*
     * Returns the point of the first of the given branches whose commit list contains the commit.
     */
    @Nullable
    private static BranchPoint resolveInRefs(
        @NotNull Commit parent, @NotNull Set refs, @NotNull RefPointSet pointSet, @NotNull CommitLists commitLists)
    {
        // refs is a HashSet, so when a commit appears on several branches, the branch used depends
        // on iteration order.
        for(Branch ref : (Set<Branch>) refs) {
            BranchPoint pf = resolveInRef(parent, ref, pointSet, commitLists);
            if (pf != null) {
                return pf;
            }
        }

        return null;
    }

    @Nullable
    private static BranchPoint resolveInRef(
        @NotNull Commit parent, @NotNull Branch ref, @NotNull RefPointSet pointSet, @NotNull CommitLists commitLists)
    {
        List lst = commitLists.getCommits(ref);
        for(int i = 0; i < lst.size(); i++) {
            Commit refParent = (Commit) lst.get(i);
            if (refParent.equals(parent)) {
                // Index plus offset gives the revision. With offset 3, a match at index 2 is
                // revision 5, which resolves to the branch's point with the highest revision up to
                // 5, or null if there is none.
                int revision = commitLists.getOffset(ref) + i;
                return pointSet.findAtOrBefore(ref, revision);
            }
        }

        return null;
    }

    @NotNull
    private static Set refsExcept(@NotNull Branch ref, @NotNull CommitLists commitLists) {
        Set set = new HashSet();
        set.addAll(commitLists.getBranches());
        set.remove(ref);

        return set;
    }

    /*
     * Returns the parent points of the given point, or an empty collection if it has none.
     */
    @NotNull
    public Collection getParents(@NotNull BranchPoint pfd) {
        Set parents = (Set)edges.get(pfd);
        // Unknown points get an empty set, and the returned view cannot be used to change the
        // graph.
        return (parents == null) ? Collections.emptySet() : Collections.unmodifiableCollection(parents);
    }
}
