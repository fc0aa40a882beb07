package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for collections. Unless said otherwise a helper leaves its arguments alone and returns
 * a new, modifiable collection.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    // ---- sorting ----

    /** A list of the items sorted by the comparator. */
    @NotNull
    public static <T> List<T> sorted(@NotNull Iterable<? extends T> items, @NotNull Comparator<? super T> comparator) {
        final List<T> result = toList(items);
        result.sort(comparator);
        return result;
    }

    /** A list of the items in their natural order. */
    @NotNull
    public static <T extends Comparable<? super T>> List<T> sorted(@NotNull Iterable<? extends T> items) {
        return sorted(items, Comparator.naturalOrder());
    }

    @NotNull
    public static <T> List<T> sortedCopy(@NotNull Iterable<? extends T> items, @NotNull Comparator<? super T> comparator) {
        return sorted(items, comparator);
    }

    @NotNull
    public static <T> List<T> sortedBy(@NotNull Iterable<? extends T> items, @NotNull Comparator<? super T> comparator) {
        return sorted(items, comparator);
    }

    @NotNull
    public static <T> List<T> sortedWith(@NotNull Iterable<? extends T> items, @NotNull Comparator<? super T> comparator) {
        return sorted(items, comparator);
    }

    @NotNull
    public static <T> List<T> copyAndSort(@NotNull Iterable<? extends T> items, @NotNull Comparator<? super T> comparator) {
        return sorted(items, comparator);
    }

    @NotNull
    public static <T> List<T> toSortedList(@NotNull Iterable<? extends T> items, @NotNull Comparator<? super T> comparator) {
        return sorted(items, comparator);
    }

    @NotNull
    public static <T extends Comparable<? super T>> List<T> toSortedList(@NotNull Iterable<? extends T> items) {
        return sorted(items);
    }

    /** Sorts the list in place and returns it. */
    @NotNull
    public static <T> List<T> sort(@NotNull List<T> list, @NotNull Comparator<? super T> comparator) {
        list.sort(comparator);
        return list;
    }

    /** A list of the items sorted by the label the function gives each. */
    @NotNull
    public static <T> List<T> sortByLabel(@NotNull Collection<? extends T> items, @NotNull LabelFunction labels) {
        return sorted(items, Comparator.comparing((T item) -> labels.getLabel(item), Comparators.STRING_ORDER));
    }

    /**
     * Inserts the item into the sorted list at its place. Among elements that compare equal to it,
     * it goes before them if beforeEqual is set, else after them.
     */
    public static <T> void insertSorted(@NotNull List<T> list, T item, @NotNull Comparator<? super T> comparator, boolean beforeEqual) {
        int index = 0;
        for (T element : list) {
            final int order = comparator.compare(item, element);
            if (order < 0 || order == 0 && beforeEqual) {
                break;
            }
            index++;
        }
        list.add(index, item);
    }

    /** A list of the items in reverse order. */
    @NotNull
    public static <T> List<T> reversed(@NotNull Collection<? extends T> items) {
        final List<T> result = new ArrayList<>(items);
        Collections.reverse(result);
        return result;
    }

    /**
     * The index of the first element the matcher finds equal to the key, or -1 if there is none.
     */
    public static <T> int binarySearch(@NotNull List<? extends T> list, T key, @NotNull BiPredicate<? super T, ? super T> matcher) {
        for (int i = 0; i < list.size(); i++) {
            if (matcher.test(list.get(i), key)) {
                return i;
            }
        }
        return -1;
    }

    // ---- joining ----

    /** The elements of all parts in turn, duplicates included. */
    @SafeVarargs
    @NotNull
    public static <T> List<T> concat(@NotNull Collection<? extends T>... parts) {
        final List<T> result = new ArrayList<>();
        for (Collection<? extends T> part : parts) {
            result.addAll(part);
        }
        return result;
    }

    @SafeVarargs
    @NotNull
    public static <T> List<T> flatten(@NotNull Collection<? extends T>... parts) {
        return concat(parts);
    }

    /** The distinct elements of all parts, in the order first seen. */
    @SafeVarargs
    @NotNull
    public static <T> Set<T> union(@NotNull Collection<? extends T>... parts) {
        final Set<T> result = new LinkedHashSet<>();
        for (Collection<? extends T> part : parts) {
            result.addAll(part);
        }
        return result;
    }

    public static <T> boolean addAll(@NotNull Collection<T> target, @NotNull Collection<? extends T> items) {
        return target.addAll(items);
    }

    /** Replaces the target's elements with the items. */
    public static <T> void replaceContents(@NotNull Collection<T> target, @NotNull Collection<? extends T> items) {
        target.clear();
        target.addAll(items);
    }

    public static <T> void setAll(@NotNull Collection<T> target, @NotNull Collection<? extends T> items) {
        replaceContents(target, items);
    }

    // ---- copying and converting ----

    @NotNull
    public static <T> List<T> toList(@NotNull Iterable<? extends T> items) {
        final List<T> result = new ArrayList<>();
        for (T item : items) {
            result.add(item);
        }
        return result;
    }

    @NotNull
    public static <T> List<T> copyOf(@NotNull Collection<? extends T> items) {
        return new ArrayList<>(items);
    }

    @NotNull
    public static <T> List<T> immutableCopy(@NotNull Collection<? extends T> items) {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    @SafeVarargs
    @NotNull
    public static <T> Set<T> asSet(@NotNull T... items) {
        return new LinkedHashSet<>(Arrays.asList(items));
    }

    @SafeVarargs
    @NotNull
    public static <T> Set<T> setOf(T first, @NotNull T... more) {
        final Set<T> result = new LinkedHashSet<>();
        result.add(first);
        result.addAll(Arrays.asList(more));
        return result;
    }

    /** A new list of the items sorted by the label the function gives each, as {@link #sortByLabel}. */
    @NotNull
    public static <T> List<T> transform(@NotNull Collection<? extends T> items, @NotNull LabelFunction labels) {
        return sortByLabel(items, labels);
    }

    /** Adds the function's value for each item to the target and returns the target. */
    @NotNull
    public static <T, R, C extends Collection<? super R>> C mapTo(@NotNull Iterable<? extends T> items,
                                                                 @NotNull Function<? super T, ? extends R> function,
                                                                 @NotNull C target) {
        for (T item : items) {
            target.add(function.apply(item));
        }
        return target;
    }

    /** The map with keys and values turned into strings; null values stay null. */
    @NotNull
    public static Map<String, String> toStringMap(@NotNull Map<?, ?> map) {
        final Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            final Object value = entry.getValue();
            result.put(String.valueOf(entry.getKey()), value != null ? value.toString() : null);
        }
        return result;
    }

    @NotNull
    public static <T> Collection<T> nullToEmpty(@Nullable Collection<T> items) {
        return items != null ? items : Collections.emptyList();
    }

    // ---- removing ----

    public static void removeNulls(@NotNull Collection<?> items) {
        items.removeIf(Objects::isNull);
    }

    /** Removes every element equal to the value. */
    public static void removeAll(@NotNull Collection<?> items, @Nullable Object value) {
        items.removeIf(item -> Objects.equals(item, value));
    }

    // ---- querying ----

    @Nullable
    public static <T> T firstOrNull(@NotNull Iterable<? extends T> items) {
        final Iterator<? extends T> it = items.iterator();
        return it.hasNext() ? it.next() : null;
    }

    /** The first element; the items must not be empty. */
    public static <T> T first(@NotNull Iterable<? extends T> items) {
        return items.iterator().next();
    }

    /** The last element; the list must not be empty. */
    public static <T> T getLast(@NotNull List<? extends T> list) {
        return list.get(list.size() - 1);
    }

    /** The only element; the items must hold exactly one. */
    public static <T> T single(@NotNull Collection<? extends T> items) {
        if (items.size() != 1) {
            throw new IllegalArgumentException("Expected one element but got " + items.size());
        }
        return items.iterator().next();
    }

    /** Whether the two collections have an element in common. */
    public static boolean intersects(@NotNull Collection<?> first, @NotNull Collection<?> second) {
        return !Collections.disjoint(first, second);
    }

    public static boolean containsAny(@NotNull Collection<?> items, @NotNull Collection<?> candidates) {
        return intersects(items, candidates);
    }

    /** Whether the text matches one of the wildcard patterns ('*' any characters, '?' one). */
    public static boolean matchesAny(@NotNull String text, @NotNull Collection<String> patterns) {
        for (String pattern : patterns) {
            if (new WildcardPredicate(pattern).test(text)) {
                return true;
            }
        }
        return false;
    }
}
