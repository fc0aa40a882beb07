package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bounded sets of refs, each ref with its order in the walk (a higher order is an older ref). A
 * set is an opaque object, null being the empty set; a set that had to drop refs to stay within
 * its limit is expandable.
 */
final class RefSets {

    private RefSets() {
    }

    /**
     * A set of the one ref.
     */
    @NotNull
    static Object create(@NotNull GitRef ref, @Nullable UnionFindNode node, int orderInGroup) {
        final BoundedSet set = new BoundedSet(RefPreference.preferOlder, false);
        set.entries.add(new Entry(ref, node, orderInGroup));
        return set;
    }

    /**
     * A copy of the set that prefers the given refs from now on.
     */
    @Nullable
    static Object copy(@Nullable Object set, @NotNull RefPreference preference) {
        if (set == null) {
            return null;
        }
        final BoundedSet source = (BoundedSet) set;
        final BoundedSet result = new BoundedSet(preference, source.expandable);
        result.entries.addAll(source.entries);
        result.sort();
        return result;
    }

    /**
     * The union of both sets, of which at most limit refs are kept, the preferred ones. A ref in
     * both sets counts once, with its preferred order.
     */
    @Nullable
    static Object merge(@Nullable Object first, @Nullable Object second, int limit, @NotNull RefPreference preference) {
        if (first == null && second == null) {
            return null;
        }
        final BoundedSet result = new BoundedSet(preference, isExpandable(first) || isExpandable(second));
        final List<Entry> all = new ArrayList<>();
        if (first != null) {
            all.addAll(((BoundedSet) first).entries);
        }
        if (second != null) {
            all.addAll(((BoundedSet) second).entries);
        }
        all.sort(result.comparator());
        for (Entry entry : all) {
            if (!result.containsRef(entry.ref)) {
                result.entries.add(entry);
            }
        }
        if (result.entries.size() > limit) {
            result.entries.subList(limit, result.entries.size()).clear();
            result.expandable = true;
        }
        return result;
    }

    /**
     * The refs of the set, the preferred first.
     */
    @NotNull
    static Collection toCollection(@Nullable Object set) {
        if (set == null) {
            return Collections.emptyList();
        }
        final List<GitRef> refs = new ArrayList<>();
        for (Entry entry : ((BoundedSet) set).entries) {
            refs.add(entry.ref);
        }
        return refs;
    }

    /**
     * Whether the set dropped refs to stay within its limit.
     */
    static boolean isExpandable(@Nullable Object set) {
        return set != null && ((BoundedSet) set).expandable;
    }

    private static final class Entry {
        final GitRef ref;
        @Nullable
        final UnionFindNode node;
        final int order;

        Entry(@NotNull GitRef ref, @Nullable UnionFindNode node, int order) {
            this.ref = ref;
            this.node = node;
            this.order = order;
        }
    }

    private static final class BoundedSet {
        final List<Entry> entries = new ArrayList<>();
        final RefPreference preference;
        boolean expandable;

        BoundedSet(@NotNull RefPreference preference, boolean expandable) {
            this.preference = preference;
            this.expandable = expandable;
        }

        Comparator<Entry> comparator() {
            final Comparator<Entry> byOrder = Comparator.comparingInt(entry -> entry.order);
            return preference == RefPreference.preferOlder ? byOrder.reversed() : byOrder;
        }

        void sort() {
            entries.sort(comparator());
        }

        boolean containsRef(@NotNull GitRef ref) {
            for (Entry entry : entries) {
                if (entry.ref.equals(ref)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return toCollection(this) + (expandable ? "+" : "");
        }
    }
}
