/*
 * Backs a set with an IdentityHashMap whose values are all Boolean.TRUE, so adding, removing and
 * membership compare elements with == rather than equals, and two equal but distinct objects are
 * both kept.
 */
package norterex;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A set that compares its elements by identity, not by equals.
 */
public final class IdentitySet<E> extends AbstractSet<E> {
    private final Map<E, Boolean> map = new IdentityHashMap<>();

    public IdentitySet() {
    }

    public IdentitySet(Collection<? extends E> elements) {
        addAll(elements);
    }

    @Override
    public boolean add(E element) {
        // put returns the previous value, which is Boolean.TRUE for an element already held, so
        // the result is true only when the element was new.
        return map.put(element, Boolean.TRUE) == null;
    }

    @Override
    public boolean remove(Object element) {
        // Only a held element maps to a non-null value, so this is false when nothing was removed.
        return map.remove(element) != null;
    }

    @Override
    public boolean contains(Object element) {
        return map.containsKey(element);
    }

    @Override
    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public void clear() {
        map.clear();
    }
}
