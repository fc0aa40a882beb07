/*
 * Answers whether one commit reaches another in the commit graph, using bit sets built once for a
 * fixed set of start commits. computeReachability gives each start commit a bit set indexed by
 * graph row and seeds it with the commit's own row. It then walks the rows in ascending index,
 * copying each row's set bits to its children. isReachable looks up the target's row and tests
 * that bit in the source commit's set.
 */
package norterex;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class Reachability {
    private static final JdkLogger log = LoggerFactory.getLogger("norterex.log");
    private final Map nodeBits;
    private final GraphModel graph;

    @NotNull
    public static Reachability computeReachability(@NotNull Set commits, @NotNull GraphModel graph, boolean firstParentOnly) {
        if (commits == null) throwNotNull(0);
        if (graph == null) throwNotNull(1);

        Set nodes = new HashSet();
        Map bitsByCommit = new HashMap();

        CommitId commit;
        for (Iterator it = commits.iterator(); it.hasNext(); ) {
            commit = (CommitId) it.next();
            Assertions.assertNotNull(commit);
            GraphRowNode node = graph.getRow(commit);
            if (node != null) {
                nodes.add(node);
            } else {
                log.warn("No node found for commit " + commit + ".");
                // A commit with no row still gets an entry, which no step ever sets a bit in, so
                // it reaches nothing.
                bitsByCommit.put(commit, new BitSet());
            }
        }

        // Gives the highest row index across the start nodes and their descendants, or -1 if there
        // are none.
        int maxIndex = maxIndexOf(nodes);
        // Either no start commit has a row or the set is empty, so the result holds only the empty
        // sets of commits without rows.
        if (maxIndex == -1) {
            return new Reachability(bitsByCommit, graph);
        }

        // The array runs up to the highest row index among the start nodes and their descendants,
        // so every child placed in it fits.
        GraphRowInfo[] rows = new GraphRowInfo[maxIndex + 1];
        final Iterator it2 = nodes.iterator();
        while (it2.hasNext()) {
            GraphRowInfo row = (GraphRowInfo) it2.next();
            commit = row.getRef();
            Assertions.assertNotNull(commit);
            rows[row.getRowIndex()] = row;
            BitSet bits = new BitSet(maxIndex + 1);
            bitsByCommit.put(commit, bits);
            bits.set(row.getRowIndex());
        }

        BitSet[] bitSets = (BitSet[]) bitsByCommit.values().toArray(new BitSet[0]);
        for (int i = 0; i < rows.length; i++) {
            GraphRowInfo row = rows[i];
            if (row != null) {
                Iterator childIt = childrenOf(row).iterator();
                // With firstParentOnly, proceed turns false after one pass and only the first
                // child is followed; otherwise every child is followed. Example: start A at row 2
                // with children at rows 4 and 6 gives A the bits {2, 4, 6}, or {2, 4} when only
                // the first child is followed.
                for (boolean proceed = true; childIt.hasNext() && proceed; proceed = !firstParentOnly) {
                    GraphRowInfo child = (GraphRowInfo) childIt.next();
                    // Every child is followed, whether it is shown or not.
                    rows[child.getRowIndex()] = child;
                    for (int j = 0; j < bitSets.length; j++) {
                        BitSet bits = bitSets[j];
                        if (bits.get(row.getRowIndex())) {
                            bits.set(child.getRowIndex());
                        }
                    }
                }
            }
        }

        return new Reachability(bitsByCommit, graph);
    }

    private Reachability(Map nodeBits, GraphModel graph) {
        this.nodeBits = nodeBits;
        this.graph = graph;
    }

    /**
     * from must be one of the start commits given to computeReachability. A target with no graph
     * row, or whose row has no commit, is never reachable.
     */
    public boolean isReachable(@NotNull CommitId from, CommitId to) {
        if (from == null) {
            throwNotNull(2);
        }
        GraphRowInfo info = this.graph.getRow(to);
        if (info == null || info.getRef() == null) {
            return false;
        }
        BitSet bitset = (BitSet) this.nodeBits.get(from);
        Assertions.assertNotNull(bitset);
        return bitset.get(info.getRowIndex());
    }

    /**
     * Breadth-first walk over the start nodes and all their descendants. The list-based queue
     * costs O(n) for each remove(0).
     */
    private static int maxIndexOf(Collection nodes) {
        int max = -1;
        List remaining = new ArrayList(nodes);
        Set visited = new HashSet();
        while (!remaining.isEmpty()) {
            // Rows already seen are skipped, so a row reached through several paths is expanded
            // only once.
            GraphRowInfo row = (GraphRowInfo) remaining.remove(0);
            if (visited.contains(row)) {
                continue;
            }
            visited.add(row);
            remaining.addAll(childrenOf(row));
            max = Math.max(max, row.getRowIndex());
        }
        return max;
    }

    /**
     * The row's children in the graph, the rows below it that it leads to: a commit row that
     * keeps none of its own leads to the rows of its parents.
     */
    private static Collection childrenOf(GraphRowInfo row) {
        final List children = row.getChildren();
        // Only a LogGraphCommit with an empty child list falls back to its parents; any other row
        // without children is a leaf.
        return children.isEmpty() && row instanceof LogGraphCommit ? ((LogGraphCommit) row).getParents() : children;
    }

    private static void throwNotNull(int i) {
        String msg = String.format(
            "Argument %s for @NotNull parameter must not be null",
            i == 1 ? "1" : "0"
        );
        throw new IllegalArgumentException(msg);
    }
}
