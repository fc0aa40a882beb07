package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The columns of a table in display order, each with its visibility and width.
 */
public final class ColumnModel {
    private final List<ColumnDefinition> columns = new ArrayList<>();
    private final Map<String, ColumnState> states = new HashMap<>();

    /**
     * Replaces the columns; a column keeps the state of an earlier column of the same name.
     */
    public void setColumns(@NotNull List defs) {
        columns.clear();
        for (Object def : defs) {
            final ColumnDefinition column = (ColumnDefinition) def;
            columns.add(column);
            states.computeIfAbsent(column.getName(), name -> new ColumnState());
        }
    }

    @NotNull
    public List<ColumnDefinition> getAll() {
        return Collections.unmodifiableList(new ArrayList<>(columns));
    }

    /** The visible columns in display order. */
    @NotNull
    public List<ColumnDefinition> getVisible() {
        final List<ColumnDefinition> result = new ArrayList<>();
        for (ColumnDefinition column : columns) {
            if (getState(column).isVisible()) {
                result.add(column);
            }
        }
        return result;
    }

    @NotNull
    public ColumnState getState(@NotNull ColumnDefinition column) {
        return states.computeIfAbsent(column.getName(), name -> new ColumnState());
    }

    /** Shows or hides the column; a column not known yet is added after the others. */
    public void setVisible(@NotNull ColumnDefinition column, boolean visible) {
        if (!columns.contains(column)) {
            columns.add(column);
        }
        getState(column).setVisible(visible);
    }

    /** Shows or hides the column and moves it to the position in the display order. */
    public void setVisibleAt(@NotNull ColumnDefinition column, boolean visible, int position) {
        setVisible(column, visible);
        if (columns.remove(column)) {
            columns.add(Math.max(0, Math.min(position, columns.size())), column);
        }
    }

    /** The names of all columns in display order. */
    @NotNull
    public List<String> getOrder() {
        final List<String> names = new ArrayList<>();
        for (ColumnDefinition column : columns) {
            names.add(column.getName());
        }
        return names;
    }

    /**
     * Applies stored visibility and order; columns the stored state does not know keep theirs and
     * go after the known ones.
     */
    public void load(@NotNull Options options) {
        final List visible = options.getVisibleColumns();
        final List all = options.getAllColumns();
        for (ColumnDefinition column : columns) {
            if (all.contains(column.getName())) {
                getState(column).setVisible(visible.contains(column.getName()));
            }
        }
        final List order = options.getOrder();
        if (!order.isEmpty()) {
            final List<ColumnDefinition> sorted = new ArrayList<>(columns);
            sorted.sort((a, b) -> Integer.compare(rank(order, a), rank(order, b)));
            columns.clear();
            columns.addAll(sorted);
        }
    }

    private static int rank(@NotNull List order, @NotNull ColumnDefinition column) {
        final int index = order.indexOf(column.getName());
        return index >= 0 ? index : Integer.MAX_VALUE;
    }
}
