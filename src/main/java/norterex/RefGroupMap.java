/*
 * Groups tree refs by branch group and hands them out sorted; null is allowed as a group key.
 * addRef, add and addAll create a group's list when it is first used. addGroup always installs a
 * new empty list and drops any refs already there. getSorted uses the group's own sort order when
 * it has one, keeps insertion order for AS_IS, and otherwise uses the order the caller passes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefGroupMap {

    private final Map<BranchTreeGroup,List<BranchTreeRef>> entries = new HashMap<>();


    @Override
    public String toString() {
        return "size = " + entries.size();
    }


    public void addGroup(@Nullable BranchTreeGroup input) {
        // Replaces any existing list, so refs added earlier to this group are lost.
        entries.put(input, new ArrayList<>());
    }

    public void addRef(@Nullable BranchTreeGroup input, @NotNull BranchTreeRef item) {
        final List<BranchTreeRef> list = getOrCreate(input);
        list.add(item);
    }

    /** Adds a node that providers hand over as Renderable; their nodes are tree refs. */
    public void add(@Nullable BranchTreeGroup input, @NotNull Renderable item) {
        addRef(input, (BranchTreeRef) item);
    }

    public void remove(@Nullable BranchTreeGroup input) {
        entries.remove(input);
    }

    public void addAll(@Nullable BranchTreeGroup input, List<BranchTreeRef> items) {
        final List<BranchTreeRef> list = getOrCreate(input);
        // Checks that the stored list and the incoming list each have no duplicates, and
        // afterwards that joining them created none.
        Assertions.assertTrue(new HashSet<>(list).size() == list.size());
        Assertions.assertTrue(new HashSet<>(items).size() == items.size());
        list.addAll(items);
        Assertions.assertTrue(new HashSet<>(list).size() == list.size());
    }

    @NotNull
    public List<BranchTreeRef> getSorted(@Nullable BranchTreeGroup input, SortOrder sortOrder) {
        // A group that is not present gives an empty list rather than null.
        final List<BranchTreeRef> list = entries.get(input);
        if (list == null) {
            return Collections.emptyList();
        }

        // The group's own order wins over the caller's; the null group has none and always uses
        // the caller's. Example: a group set to BY_DATE is sorted by date even when the caller
        // asks for BY_NAME.
        final SortOrder repoOrder = input != null ? input.getSortOrder() : null;
        if (repoOrder == SortOrder.AS_IS) {
            // Insertion order, returned as a read-only view of the stored list.
            return Collections.unmodifiableList(list);
        }

        final Comparator<BranchTreeRef> c = comparatorFor(repoOrder != null ? repoOrder : sortOrder);
        return Collections.unmodifiableList(CollectionUtils.sort(list, c));
    }

    public Set<BranchTreeGroup> keys() {
        return Collections.unmodifiableSet(entries.keySet());
    }


    private List<BranchTreeRef> getOrCreate(@Nullable BranchTreeGroup branch) {
        List<BranchTreeRef> list = entries.get(branch);
        if (list == null) {
            list = new ArrayList<>();
            entries.put(branch, list);
        }
        return list;
    }

    /**
     * Every order other than reversed numbers and date, including null or an AS_IS passed by the
     * caller, ends up with plain name comparison.
     */
    private static Comparator<BranchTreeRef> comparatorFor(SortOrder sortOrder) {
        if (sortOrder == SortOrder.BY_NAME_NUMBERS_REVERSED) {
            return (r1, r2) -> Comparators.compareNames(r1.getLabel(), r2.getLabel(), true);
        }

        final Comparator<BranchTreeRef> c = (r1, r2) -> Comparators.compareNames(r1.getLabel(), r2.getLabel(), false);

        if (sortOrder == SortOrder.BY_DATE) {
            return (r1, r2) -> {
                // Negated to reverse the order of Comparators.compare; equal timestamps fall back
                // to plain name comparison.
                final int listDiff = -Comparators.compare(r1.getTimestamp(), r2.getTimestamp());
                if (listDiff != 0) {
                    return listDiff;
                }
                return c.compare(r1, r2);
            };
        }
        return c;
    }

}
