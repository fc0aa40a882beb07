package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry found by scanning a working tree, with its status: a file, a directory or a nested
 * repository such as a submodule.
 */
public interface ScanFilters extends StatusRow, ItemDescriptor {

    /**
     * Whether an entry with these states counts as changed: staged, or differing from the index in
     * the working tree.
     */
    static boolean isFlagged(@Nullable IndexStatus indexStatus, @Nullable IndexStatusType workingTreeStatus) {
        return IndexStatus.isChanged(indexStatus) || matches(workingTreeStatus, null);
    }

    /**
     * Whether any index flag is set on the entry.
     */
    static boolean isFlagged(@Nullable StatusFlags flags) {
        return flags != null && (flags.isAssumeValid() || flags.isSkipWorktree() || flags.isIntentToAdd());
    }

    /**
     * Whether the working tree state shows a change: a modified, untracked or missing file, or a
     * modified, missing or moved nested repository.
     */
    static boolean matches(@Nullable IndexStatusType type, @Nullable WorkingTreeStatusType workingTreeType) {
        return IndexStatusType.isChanged(type)
               || type == IndexStatusType.UNTRACKED
               || type == IndexStatusType.MISSING
               || type == IndexStatusType.ASSUMED_MODIFIED
               || workingTreeType == WorkingTreeStatusType.MODIFIED
               || workingTreeType == WorkingTreeStatusType.MISSING
               || workingTreeType == WorkingTreeStatusType.URL_MISMATCH;
    }

    /**
     * Whether the index status shows a staged change.
     */
    static boolean matchesEntryStatus(@Nullable IndexStatus status) {
        return IndexStatus.isChanged(status);
    }

    @NotNull
    RepoPath getPath();

    /**
     * The path the entry had before a rename, or null.
     */
    @Nullable
    RepoPath getOldPath();

    /**
     * The index entry, or null if the index has none.
     */
    @Nullable
    EntryStatus getEntryStatus();

    /**
     * The object id in HEAD, or null if HEAD has no such entry.
     */
    @Nullable
    CommitId getHeadId();

    /**
     * The object id of the working tree content, or null if it was not computed.
     */
    @Nullable
    CommitId getWorkTreeId();

    /**
     * The state of a submodule entry, or null for any other entry.
     */
    @Nullable
    SubmoduleState getSubmoduleState();

    /**
     * For a submodule entry, its configuration; otherwise null.
     */
    @Nullable
    SubmoduleInfo getSubmodule();

    /**
     * The data source of a nested repository entry, e.g. a submodule, in its parent repository.
     */
    @NotNull
    DataSource getSelection();

    @NotNull
    FileDataSource getDataSource();

    /**
     * Where the entry lives, or null if it cannot be located.
     */
    @Nullable
    FileLocation getLocation();

    /**
     * The path whose history the entry continues: for an entry paired into a rename, the path it
     * had before; for an entry changed in the working tree only, its own path; empty otherwise.
     */
    @NotNull
    default TargetPath getTarget() {
        return () -> getOldPath() != null ? getOldPath() : getIndexStatus() == IndexStatus.unchanged ? getPath() : null;
    }

    /**
     * The index flags that override the working tree state of the entry (assume-unchanged,
     * skip-worktree, intent-to-add), null when none is set.
     */
    @Nullable
    default StatusFlags getOverride() {
        final StatusFlags flags = getFlags();
        return isFlagged(flags) ? flags : null;
    }

    /**
     * The kind of change of the entry, as its index status tells it.
     */
    @Nullable
    default IndexStatus getKind() {
        return getIndexStatus();
    }

    /**
     * The file or directory the entry stands for.
     */
    @NotNull
    default DataSource getRepoRef() {
        return getDataSource();
    }

    /** Same as {@link #getIndexStatusType()}. */
    @Nullable
    default IndexStatusType getWorkTreeType() {
        return getIndexStatusType();
    }

    /** Same as {@link #getWorkingTreeStatus()}. */
    @Nullable
    default WorkingTreeStatusType getWorkingStatusType() {
        return getWorkingTreeStatus();
    }
}
