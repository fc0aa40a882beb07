/*
 * Serves one shared, stateless comparator for sorting ref rows, with smaller sort keys first.
 */
package norterex;

import java.util.Comparator;

/**
 * Orders ref rows by their sort keys.
 */
final class RefRowSorter implements Comparator<Object> {

    private static final RefRowSorter INSTANCE = new RefRowSorter();

    private RefRowSorter() {
    }

    static RefRowSorter instance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object first, Object second) {
        // Long.compare avoids the overflow that subtracting two long keys could give.
        return Long.compare(((RefRowBase) first).getSortKey(), ((RefRowBase) second).getSortKey());
    }
}
