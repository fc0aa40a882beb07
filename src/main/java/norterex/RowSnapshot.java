/*
 * Copies a map of positions to row lists and a set of expanded positions, so later changes to the
 * caller's collections leave the snapshot as it was taken. isSame compares two snapshots by their
 * expanded sets, their key sets and, for each key, which rows appear and in what order.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The rows of each blame position and the expanded positions at one time, to tell whether the
 * table must be rebuilt.
 */
public final class RowSnapshot {
    private final Map<Object, List<Object>> rows;
    private final Set<Object> expanded;

    public RowSnapshot(@NotNull Map rowsByPosition, @NotNull Set expandedPositions) {
        this.rows = new HashMap<>();
        for (Object key : rowsByPosition.keySet()) {
            Object value = rowsByPosition.get(key);
            // A value that is not a List is stored as null, so it matches only another null entry.
            rows.put(key, value instanceof List ? new ArrayList<>((List<?>) value) : null);
        }
        this.expanded = new HashSet<Object>(expandedPositions);
    }

    /**
     * Whether both snapshots have the same expanded positions and the same row instances.
     */
    public static boolean isSame(@NotNull RowSnapshot first, @NotNull RowSnapshot second) {
        if (!first.expanded.equals(second.expanded) || !first.rows.keySet().equals(second.rows.keySet())) {
            return false;
        }
        for (Map.Entry<Object, List<Object>> entry : first.rows.entrySet()) {
            List<Object> other = second.rows.get(entry.getKey());
            List<Object> own = entry.getValue();
            if (own == null || other == null) {
                if (!Objects.equals(own, other)) {
                    return false;
                }
                continue;
            }
            if (own.size() != other.size()) {
                return false;
            }
            for (int i = 0; i < own.size(); i++) {
                // Rows are compared by reference, not equals. For example, [a, b] and [a, c]
                // differ even when b.equals(c), so a rebuilt row that is equal but new still
                // counts as a change.
                if (own.get(i) != other.get(i)) {
                    return false;
                }
            }
        }
        return true;
    }
}
