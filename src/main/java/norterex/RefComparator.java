/*
 * Orders GitRevision objects by full name through Comparators.compare, with one shared instance
 * serving as a raw Comparator.
 */
package norterex;

import java.util.Comparator;

public class RefComparator implements Comparator {
    public static final RefComparator INSTANCE = new RefComparator();

    private RefComparator() {
    }

    public int compareRefs(GitRevision r1, GitRevision r2) {
        return Comparators.compare(r1.getFullName(), r2.getFullName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Arguments that are not GitRevision fail with ClassCastException.
        return this.compareRefs((GitRevision)o1, (GitRevision)o2);
    }
}
