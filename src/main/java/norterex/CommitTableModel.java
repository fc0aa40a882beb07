package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table side of the outgoing commit list: the table its rows are shown in, and the menu of
 * the rows.
 */
public final class CommitTableModel {
    @NotNull
    private final CommitListFormats settings;
    @NotNull
    private final Preferences preferences;
    @Nullable
    private SelectionModel table;
    @Nullable
    private TableModel tableModel;
    /** The rows built since the last reset, by whether hidden rows are included. */
    @Nullable
    private List<CommitRow> visibleRows;
    @Nullable
    private List<CommitRow> allRows;

    public CommitTableModel(@NotNull CommitListFormats settings, @NotNull Preferences preferences) {
        this.settings = settings;
        this.preferences = preferences;
    }

    /** Remembers the table the rows are shown in and its model. */
    public void setupTable(@NotNull SelectionModel table, @NotNull TableModel tableModel) {
        this.table = table;
        this.tableModel = tableModel;
    }

    /**
     * The rows of the table that the graph renders; with all, also the rows hidden by a filter.
     */
    @NotNull
    public List<CommitRow> buildRows(@NotNull TableRowRenderer graphModel, boolean all) {
        final List<CommitRow> cached = all ? allRows : visibleRows;
        if (cached != null) {
            return cached;
        }
        final List<CommitRow> rows = new ArrayList<>();
        if (table != null) {
            for (Object item : all ? table.getAllItems() : table.getItems()) {
                if (item instanceof CommitRow) {
                    rows.add((CommitRow) item);
                }
            }
        }
        if (all) {
            allRows = rows;
        } else {
            visibleRows = rows;
        }
        return rows;
    }

    /** Forgets the rows built from an earlier load. */
    public void reset() {
        visibleRows = null;
        allRows = null;
    }

    /** Adds the menu actions of the table. */
    public void populateMenu(@NotNull ActionMenuBuilder menu) {
        if (table == null) {
            return;
        }
        for (Object action : table.getMenuActions()) {
            menu.addItem((ActionBase) action);
        }
    }
}
