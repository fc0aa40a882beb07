package norterex;

import java.util.Comparator;

/**
 * Although named for simple names, compareBySimpleName orders refs by their full name.
 */
public class RefSimpleNameComparator implements Comparator<RefName3> {
    public static final RefSimpleNameComparator INSTANCE = new RefSimpleNameComparator();

    private RefSimpleNameComparator() {
    }

    public int compareBySimpleName(RefName3 left, RefName3 right) {
        return Comparators.compare(left.getName(), right.getName());
    }

    @Override
    public int compare(RefName3 left, RefName3 right) {
        return compareBySimpleName(left, right);
    }
}
