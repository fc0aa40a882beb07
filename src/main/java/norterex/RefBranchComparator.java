/*
 * Singleton ordering of refs, first by whether each is a local branch, then by the ref name with
 * its refs/ prefix stripped, remote segment included.
 */
package norterex;

import java.util.Comparator;

public class RefBranchComparator implements Comparator<GitRef> {
    public static final Comparator<GitRef> COMPARATOR = new RefBranchComparator();

    private RefBranchComparator() {
    }

    public int compareBranchFirst(GitRef left, GitRef right) {
        int comp = Comparators.compare(left.isBranch(), right.isBranch());
        if (comp != 0) {
            return comp;
        }
        // getNameWithoutRemote returns the prefix-stripped name, so "refs/remotes/origin/x"
        // compares as "origin/x".
        return Comparators.compare(left.getNameWithoutRemote(), right.getNameWithoutRemote());
    }

    @Override
    public int compare(GitRef left, GitRef right) {
        return compareBranchFirst(left, right);
    }
}
