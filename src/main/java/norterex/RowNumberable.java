/*
 * Graph row that may give a log entry for its number, or null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface RowNumberable extends GraphRow {
    @Nullable
    LogEntry getRowNumberInfo();
}
