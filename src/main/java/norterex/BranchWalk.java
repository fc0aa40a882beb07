/*
 * Orders branch points so that each one follows all of its parents in a ParentGraph, starting from
 * every point of a RefPointSet. It keeps the graph for later parent lookups. latestPerBranch thins
 * the ordered list to the last point of each run on one branch and returns a new walk over the
 * same graph.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;

public class BranchWalk
{
    /**
     * Points in dependency order, parents before children, as built by collectReachable.
     */
    private final List commits;
    private final ParentGraph graph;

    @NotNull
    public static BranchWalk create(@NotNull RefPointSet points, @NotNull ParentGraph graph) {
        List commits = collectReachable(points.getPoints(), graph);
        return new BranchWalk(commits, graph);
    }

    public BranchWalk(@NotNull List commits, ParentGraph graph) {
        this.commits = commits;
        this.graph = graph;
    }

    public List getCommits() {
        return commits;
    }

    /*
     * Keeps only the last point of each consecutive run of points on the same branch.
     */
    @NotNull
    public BranchWalk latestPerBranch() {
        List commits2 = lastOfEachRef(getCommits());
        return new BranchWalk(commits2, graph);
    }

    /*
     * Returns the parent points of the given point in the graph.
     */
    public Collection getDependencies(BranchPoint pf) {
        return graph.getParents(pf);
    }

    @NotNull
    private static List collectReachable(@NotNull Collection collection, @NotNull ParentGraph graph) {
        final List result = new ArrayList();
        final Stack stack = new Stack();
        // Each start point seeds the stack; points already placed from earlier seeds are not added
        // again.
        for(BranchPoint pf : (Collection<BranchPoint>) collection) {
            stack.push(pf);

            // depth-first: a point is added only after all of its parents are present
            while(stack.size() > 0) {
                BranchPoint pf2 = (BranchPoint) stack.peek();

                boolean pushedAny = false;
                // Parents already covered in result are not pushed. If any parent is pushed, the
                // current point stays on the stack and is checked again once they are popped.
                Iterator it3 = graph.getParents(pf2).iterator();
                while (it3.hasNext()) {
                    BranchPoint parent = (BranchPoint) it3.next();
                    if (!containsEquivalent(result, parent)) {
                        pushedAny = true;
                        stack.push(parent);
                    }
                }

                if (!pushedAny) {
                    // The check also keeps a point reached through two children from being added
                    // twice.
                    if (!containsEquivalent(result, pf2)) {
                        result.add(pf2);
                    }
                    stack.pop();
                }
            }
        }

        return result;
    }


    //N.B. I only check equivalent branch tree point, not the exact one
    private static boolean containsEquivalent(@NotNull List collection, @NotNull BranchPoint pf) {
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            BranchPoint pf2 = (BranchPoint) iter.next();
            Branch ref2 = pf2.getBranch();
            Branch ref = pf.getBranch();
            boolean a = ref2.equals(ref);
            // A stored point covers any point of the same branch at an equal or higher revision:
            // with (b, 5) stored, (b, 7) counts as present but (b, 3) does not.
            boolean b = pf2.getRevision() <= pf.getRevision();
            if (a && b) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    private static List lastOfEachRef(@NotNull List collection) {
        BranchPoint lastpf = null;
        final List result = new ArrayList();

        for(BranchPoint currpf : (List<BranchPoint>) collection) {
            if (lastpf != null) {
                Branch lastBranch = lastpf.getBranch();
                Branch currBranch  = currpf.getBranch();
                // A branch change closes the previous run. For [A1, A2, B1, A3] this adds A2 when
                // B1 arrives, B1 when A3 arrives, and then A3 after the loop.
                if (!lastBranch.equals(currBranch))
                    result.add(lastpf);
            }
            lastpf = currpf;
        }
        // On empty input lastpf stays null and the result is empty.
        if (lastpf != null) {
            result.add(lastpf);
        }

        return result;
    }
}
