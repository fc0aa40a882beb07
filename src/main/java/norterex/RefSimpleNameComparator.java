/*
 * Singleton ordering of refs by their full name, prefix included.
 */
package norterex;

import java.util.Comparator;

public class RefSimpleNameComparator implements Comparator<GitRef> {
    public static final RefSimpleNameComparator INSTANCE = new RefSimpleNameComparator();

    private RefSimpleNameComparator() {
    }

    public int compareBySimpleName(GitRef left, GitRef right) {
        // getName is the full name, so "refs/heads/..." refs sort before "refs/tags/...", and the
        // last path segment plays no special part.
        return Comparators.compare(left.getName(), right.getName());
    }

    @Override
    public int compare(GitRef left, GitRef right) {
        return compareBySimpleName(left, right);
    }
}
