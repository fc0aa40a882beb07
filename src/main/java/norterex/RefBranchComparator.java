package norterex;

import java.util.Comparator;

public class RefBranchComparator implements Comparator<RefName3> {
    public static final Comparator<RefName3> COMPARATOR = new RefBranchComparator();

    private RefBranchComparator() {
    }

    /**
     * Orders by whether each ref is a local branch, then by the name with prefix but with the
     * remote kept, e.g. "origin/main".
     */
    public int compareBranchFirst(RefName3 left, RefName3 right) {
        int comp = Comparators.compare(left.isBranch(), right.isBranch());
        if (comp != 0) {
            return comp;
        }
        return Comparators.compare(left.getNameWithoutRemote(), right.getNameWithoutRemote());
    }

    @Override
    public int compare(RefName3 left, RefName3 right) {
        return compareBranchFirst(left, right);
    }
}
