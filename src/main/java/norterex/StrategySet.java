/*
 * Keeps a set whose membership is decided by a HashStrategy rather than by the elements' own
 * equals and hashCode. Each element is wrapped in an inner Key whose hashCode and equals call the
 * strategy, and that wrapper is the key of a LinkedHashMap whose value is the element itself. add,
 * remove and contains each build a short-lived Key for the lookup, and iteration walks the map's
 * values, so elements come back in insertion order.
 */
package norterex;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A set whose elements are compared and hashed by a {@link HashStrategy}; iterates in insertion
 * order.
 */
public final class StrategySet<E> extends AbstractSet<E> {
    private final HashStrategy strategy;
    private final Map<Key, E> elements = new LinkedHashMap<>();

    public StrategySet(@NotNull HashStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public boolean add(E e) {
        final Key key = new Key(e);
        // When a strategy-equal element is already present, the stored one is kept and the new one
        // is dropped, so the first added of equal elements stays.
        if (elements.containsKey(key)) {
            return false;
        }
        elements.put(key, e);
        return true;
    }

    @Override
    public boolean remove(Object o) {
        final Key key = new Key(o);
        if (!elements.containsKey(key)) {
            return false;
        }
        elements.remove(key);
        return true;
    }

    @Override
    public boolean contains(Object o) {
        return elements.containsKey(new Key(o));
    }

    @NotNull
    @Override
    public Iterator<E> iterator() {
        return elements.values().iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }

    /**
     * Key is an inner class so that hashCode and equals can reach the enclosing set's strategy; a
     * null element is wrapped like any other and passed to the strategy.
     */
    private final class Key {
        @Nullable
        private final Object element;

        Key(@Nullable Object element) {
            this.element = element;
        }

        @Override
        public int hashCode() {
            return strategy.hashCode(element);
        }

        @Override
        public boolean equals(Object obj) {
            // Keys of another StrategySet also pass this instanceof test, but they are compared
            // with this set's strategy.
            return obj instanceof StrategySet.Key && strategy.equals(element, ((StrategySet<?>.Key) obj).element);
        }
    }
}
