package norterex;

import java.util.Comparator;

/**
 * Orders objects by a long value that the subclass takes from each.
 */
abstract class LongValueComparator implements Comparator<Object> {

    protected abstract long getSortValue(Object object);

    @Override
    public int compare(Object first, Object second) {
        return Long.compare(getSortValue(first), getSortValue(second));
    }
}
