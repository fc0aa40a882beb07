package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The selected rows of a table, in table order.
 */
public final class Selection {
    @NotNull
    private final List rows;

    public Selection() {
        this(Collections.emptyList());
    }

    public Selection(@NotNull List rows) {
        this.rows = Collections.unmodifiableList(new ArrayList(rows));
    }

    @NotNull
    public List getRows() {
        return rows;
    }

    /**
     * Shows the files in the table and selects those among them that have the path of one of the
     * files to select; with keepSelection the files selected before stay selected if still shown.
     */
    public static void apply(@NotNull List files, @NotNull Collection toSelect, boolean keepSelection, @NotNull FileTable table) {
        final Set<RepoPath> paths = new HashSet<>();
        for (Object file : toSelect) {
            paths.add(((LogFile) file).getFullPath());
        }
        if (keepSelection) {
            for (Object row : table.getSelection()) {
                if (row instanceof LogFile) {
                    paths.add(((LogFile) row).getFullPath());
                }
            }
        }
        table.setRows(files);
        final List selected = new ArrayList();
        for (Object row : table.getRows()) {
            if (paths.contains(((LogFile) row).getFullPath())) {
                selected.add(row);
            }
        }
        table.setSelection(selected, selected);
    }
}
