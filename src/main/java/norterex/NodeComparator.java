/*
 * Orders trie nodes by the bindings they mark, using BranchBinding.COMPARATOR and breaking ties by
 * list position, so sorting is deterministic.
 */
package norterex;

import java.util.Comparator;

class NodeComparator implements Comparator {
    final BranchMatcher matcher;
    
    NodeComparator(BranchMatcher matcher) {
        this.matcher = matcher;
    }

    public int compareNodes(PatternNode nodeA, PatternNode nodeB) {
        int result = BranchBinding.COMPARATOR.compare(
                (BranchBinding) this.matcher.layout.allRefSpecs.get(nodeA.branchIndex),
                (BranchBinding) this.matcher.layout.allRefSpecs.get(nodeB.branchIndex));
        // Both indexes are non-negative list positions, so the subtraction cannot overflow.
        return result != 0 ? result : nodeA.branchIndex - nodeB.branchIndex;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareNodes((PatternNode) o1, (PatternNode) o2);
    }
}
