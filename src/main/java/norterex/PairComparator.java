package norterex;

/**
 * Tells whether two rows of a table stand for the same item, e.g. to keep the selection when the
 * rows are replaced.
 */
public interface PairComparator {
    /** Rows are the same when they are equal. */
    PairComparator DEFAULT = (first, second) -> first == null ? second == null : first.equals(second);

    boolean areEqual(Object first, Object second);
}
