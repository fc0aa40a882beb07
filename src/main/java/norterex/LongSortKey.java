package norterex;

import java.util.Comparator;

/**
 * Orders items by a number of theirs, smallest first.
 */
public abstract class LongSortKey<T> implements Comparator<T> {

    protected abstract long indexOf(T item);

    @Override
    public int compare(T first, T second) {
        return Long.compare(indexOf(first), indexOf(second));
    }
}
