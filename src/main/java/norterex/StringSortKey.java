package norterex;

import java.util.Comparator;

/**
 * Orders items by a text of theirs, ignoring case; items without text come last.
 */
public abstract class StringSortKey<T> implements Comparator<T> {

    protected abstract String getText(T item);

    @Override
    public int compare(T first, T second) {
        final String a = getText(first);
        final String b = getText(second);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        final int result = a.compareToIgnoreCase(b);
        return result != 0 ? result : a.compareTo(b);
    }
}
