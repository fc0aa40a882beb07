package norterex;

import java.util.function.Predicate;

/**
 * Keeps the ref rows that have refs to show.
 */
final class RefRowFilter implements Predicate<Object> {

    private static final RefRowFilter INSTANCE = new RefRowFilter();

    private RefRowFilter() {
    }

    static RefRowFilter instance() {
        return INSTANCE;
    }

    @Override
    public boolean test(Object row) {
        return !(row instanceof CommitRefs) || !((CommitRefs) row).isEmpty();
    }
}
