package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edit > Select Directory: selects, in the window's files table, the rows in the folder of the
 * selected file. {@link #select} with committable is Select Committable Files: the rows with
 * changes to commit.
 */
public final class SelectDirectoryAction extends ActionBase {

    @NotNull
    private final ActionContext context;
    @NotNull
    private final FilterActions filters;

    public SelectDirectoryAction(@NotNull ActionContext context, @NotNull FilterActions filters) {
        this.context = context;
        this.filters = filters;
        ((GenericNode) (Object) context).addListener(this::updateState);
        updateState();
    }

    private void updateState() {
        setEnabled(context.getFileSelection().hasFiles());
    }

    @Override
    protected void execute() {
        select(filters.getFileTable(), false);
    }

    /** Selects the table's rows in the folder of its first selected row, or (committable) those with changes to commit. */
    static void select(@Nullable FileTable table, boolean committable) {
        if (table == null || table.isDisposed()) {
            return;
        }
        final List selected = table.getSelection();
        final File folder = selected.isEmpty() ? null : HgFileChange.toFileEntry(selected.get(0)).getFile().getParentFile();
        final List rows = new ArrayList();
        for (Object row : table.getRows()) {
            final FileEntry file = HgFileChange.toFileEntry(row);
            if (committable ? CommitAction.COMMITTABLE_STATES.contains(file.getStatus()) : folder != null && Objects.equals(folder, file.getFile().getParentFile())) {
                rows.add(row);
            }
        }
        table.selectItems(rows);
    }
}
