package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A row of the log graph.
 */
public interface GraphRow {
    /**
     * The commit shown in the row, null for rows without one.
     */
    @Nullable
    CommitId getRef();
}
