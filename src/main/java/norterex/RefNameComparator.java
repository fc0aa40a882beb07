/*
 * Orders name-bearing objects by their name strings through one shared instance; the raw compare
 * casts both arguments to NameSource, so any other type fails with ClassCastException.
 */
package norterex;

import java.util.Comparator;

public class RefNameComparator implements Comparator {
    public static final RefNameComparator INSTANCE = new RefNameComparator();

    private RefNameComparator() {
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        return compareNames((NameSource) o1, (NameSource) o2);
    }

    public int compareNames(final NameSource lhs, final NameSource rhs) {
        return Comparators.compare((Comparable) lhs.getName(), (Comparable) rhs.getName());
    }
}
