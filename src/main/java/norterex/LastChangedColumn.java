/*
 * A date column, added hidden and not sortable, that shows the change time of a working-tree
 * entry. Other kinds of LogFile, and entries with a negative change time, show no date.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LastChangedColumn extends DateColumnBase {

    final LogFilesPanel owner;

    LastChangedColumn(LogFilesPanel owner, String heading, LastChangedProvider provider) {
        super(heading, provider);
        this.owner = owner;
    }

    @Nullable
    protected Date getLastChangedDate(@NotNull LogFile file) {
        if (file instanceof WorkingTreeEntry) {
            long commitTime = ((WorkingTreeEntry) file).getChangeTime();
            // Only negative values give null; zero is kept and yields the epoch date.
            return commitTime >= 0L ? new Date(commitTime) : null;
        } else {
            return null;
        }
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    @Nullable
    protected Date getValue(@NotNull Object element) {
        // The cast is unchecked, so every row must be a LogFile.
        return getLastChangedDate((LogFile) element);
    }
}
