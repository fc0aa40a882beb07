package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A row of the working tree status: how the entry stands in the index, in the working tree and,
 * for a nested repository, as a working tree of its own.
 */
public interface StatusRow {

    /**
     * The change staged in the index, or null for an entry the index does not know.
     */
    @Nullable
    IndexStatus getIndexStatus();

    /**
     * The state of the working tree file against the index, or null if it was not scanned.
     */
    @Nullable
    IndexStatusType getIndexStatusType();

    /**
     * The state of a nested repository (submodule or nested root), or null for a plain file.
     */
    @Nullable
    WorkingTreeStatusType getWorkingTreeStatus();

    /**
     * The index flags of the entry, or null if it has no index entry.
     */
    @Nullable
    StatusFlags getFlags();

    /**
     * For a conflicted entry, which sides changed it; otherwise null.
     */
    @Nullable
    StatusFlag getStatusFlag();

    /**
     * The rename this entry is a side of, or null.
     */
    @Nullable
    RenameInfo getRenameInfo();
}
