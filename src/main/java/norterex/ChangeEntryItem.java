package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A changed file in the commit dialog's lists: its states in the index and the working tree, and
 * how a double-click compares it.
 */
public class ChangeEntryItem extends ChangeEntry {
    @NotNull
    private final DataSource dataSource;
    @Nullable
    private final DataSource side;
    @Nullable
    private final IndexStatusType indexStatusType;
    @Nullable
    private final IndexStatus indexStatus;
    @Nullable
    private final WorkingTreeStatusType workingTreeStatusType;

    public ChangeEntryItem(@NotNull RepoFile file, @Nullable StatusKind status, @NotNull DataSource dataSource,
                           @Nullable DataSource side, @Nullable IndexStatusType indexStatusType,
                           @Nullable IndexStatus indexStatus, @Nullable WorkingTreeStatusType workingTreeStatusType) {
        super(file, status);
        this.dataSource = dataSource;
        this.side = side;
        this.indexStatusType = indexStatusType;
        this.indexStatus = indexStatus;
        this.workingTreeStatusType = workingTreeStatusType;
    }

    @NotNull
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * The file the change is compared with on the other side: the one it was renamed or copied
     * from; null to compare the file with its own earlier state.
     */
    @Nullable
    public DataSource getSide() {
        return side;
    }

    /** The state of the file in the index, e.g. untracked or missing. */
    @Nullable
    public IndexStatusType getIndexStatusType() {
        return indexStatusType;
    }

    @Nullable
    public IndexStatus getIndexStatus() {
        return indexStatus;
    }

    @Nullable
    public WorkingTreeStatusType getWorkingTreeStatusType() {
        return workingTreeStatusType;
    }
}
