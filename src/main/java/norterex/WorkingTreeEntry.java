package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file or submodule found by a working tree scan: its path in the working tree and in the index
 * (they differ for renames and case-only duplicates), its index and working tree states, its
 * Git-LFS lock state, the rename it was paired into, and its size and modification time.
 */
public final class WorkingTreeEntry implements ScanFilters, NodeInfo, LogFile, IndexStatusHolder {
    @NotNull
    private final RepoPath path;
    @NotNull
    private final RepoPath origPath;
    @NotNull
    private final FileTreeRoot fileTree;
    @NotNull
    private final FileModeInfo fileMode;
    /** Null for submodule entries. */
    @Nullable
    private final StatusFlags flags;
    /** Null when the index has no entry. */
    @Nullable
    private final EntryStatus entryStatus;
    /** Null for plain files. */
    @Nullable
    private final WorkingTreeStatusType workingTreeStatus;
    @NotNull
    private final LfsLockState lockState;
    @Nullable
    private final RenameInfo renameInfo;
    private final boolean exists;
    private final long size;
    private final long lastModified;

    private WorkingTreeEntry(@NotNull RepoPath path, @NotNull RepoPath origPath, @NotNull FileTreeRoot fileTree,
                             @NotNull FileModeInfo fileMode, @Nullable StatusFlags flags, @Nullable EntryStatus entryStatus,
                             @Nullable WorkingTreeStatusType workingTreeStatus, @NotNull LfsLockState lockState,
                             @Nullable RenameInfo renameInfo, boolean exists, long size, long lastModified) {
        this.path = path;
        this.origPath = origPath;
        this.fileTree = fileTree;
        this.fileMode = fileMode;
        this.flags = flags;
        this.entryStatus = entryStatus;
        this.workingTreeStatus = workingTreeStatus;
        this.lockState = lockState;
        this.renameInfo = renameInfo;
        this.exists = exists;
        this.size = size;
        this.lastModified = lastModified;
    }

    @NotNull
    public static WorkingTreeEntry create(@NotNull RepoPath path, @NotNull RepoPath origPath, @NotNull FileTreeRoot fileTree,
                                          @NotNull FileModeInfo fileMode, @Nullable StatusFlags flags,
                                          @Nullable EntryStatus entryStatus, @Nullable WorkingTreeStatusType workingTreeStatus,
                                          @NotNull LfsLockState lockState, @Nullable RenameInfo renameInfo, boolean exists,
                                          long size, long lastModified) {
        return new WorkingTreeEntry(path, origPath, fileTree, fileMode, flags, entryStatus, workingTreeStatus, lockState,
                                    renameInfo, exists, size, lastModified);
    }

    /**
     * The entry again with the rename it was paired into, or with none (an {@link ItemCloner}).
     */
    @NotNull
    public static ScanFilters merge(@NotNull ScanFilters source, @Nullable RenameInfo renameInfo) {
        final WorkingTreeEntry entry = (WorkingTreeEntry) source;
        return new WorkingTreeEntry(entry.path, entry.origPath, entry.fileTree, entry.fileMode, entry.flags, entry.entryStatus,
                                    entry.workingTreeStatus, entry.lockState, renameInfo, entry.exists, entry.size,
                                    entry.lastModified);
    }

    @NotNull
    @Override
    public RepoPath getPath() {
        return path;
    }

    /** The path in the working tree; same as {@link #getPath()}. */
    @NotNull
    public RepoPath getWtPath() {
        return path;
    }

    /**
     * The path in the index; the same object as {@link #getPath()} unless the entry was renamed
     * or differs from the index only in case.
     */
    @NotNull
    public RepoPath getOrigPath() {
        return origPath;
    }

    /** The path the model looks the entry up by; same as {@link #getPath()}. */
    @NotNull
    public RepoPath getRepoPath() {
        return path;
    }

    /** Same as {@link #getOrigPath()}. */
    @NotNull
    public RepoPath getVcsPath() {
        return origPath;
    }

    @Nullable
    @Override
    public RepoPath getOldPath() {
        return origPath.equals(path) ? null : origPath;
    }

    /** The file as the scan found it in the working tree, named as it is there. */
    @NotNull
    public HashScanner getEntry() {
        return path::getName;
    }

    /** The name of the entry in the working tree. */
    @NotNull
    public String getBaseName() {
        return path.getName();
    }

    /** The entry's path in the index; see {@link #getOrigPath()}. */
    @NotNull
    public RepoPath getOriginal() {
        return origPath;
    }

    /**
     * Whether the index path differs from the working tree path only in case, i.e. the entry is
     * one of several index entries that share one file of a case-insensitive working tree.
     */
    public boolean isDuplicate() {
        return !origPath.equals(path) && origPath.getPath().equalsIgnoreCase(path.getPath());
    }

    @NotNull
    public FileTreeRoot getFileTree() {
        return fileTree;
    }

    @NotNull
    public FileModeInfo getFileMode() {
        return fileMode;
    }

    /** The repository root node the entry belongs to. */
    @NotNull
    @Override
    public RootedRepository getRepository() {
        return fileTree.getRoot();
    }

    @NotNull
    @Override
    public RootedRepository getItem() {
        return getRepository();
    }

    @Override
    public RepoPath getKey() {
        return path;
    }

    @NotNull
    @Override
    public RepoPath getTargetKey() {
        return path;
    }

    @Nullable
    @Override
    public String getName() {
        return path.isRoot() ? null : path.getName();
    }

    @NotNull
    @Override
    public RepoPath getFullPath() {
        return path;
    }

    /** For the target of a detected rename, the rename from its source; otherwise null. */
    @Nullable
    @Override
    public FileChange getChangeInfo() {
        if (renameInfo == null || renameInfo.isRenameSource()) {
            return null;
        }
        return new FileChange(RepoPath.fromAbsolute(renameInfo.getSourceName()), path, null, null, renameInfo.getSimilarity(), false);
    }

    @Nullable
    @Override
    public StatusFlags getFlags() {
        return flags;
    }

    @Nullable
    @Override
    public EntryStatus getEntryStatus() {
        return entryStatus;
    }

    @Nullable
    @Override
    public IndexStatus getIndexStatus() {
        return entryStatus != null ? entryStatus.getStatus() : null;
    }

    @Nullable
    @Override
    public IndexStatusType getIndexStatusType() {
        return flags != null ? flags.getType() : null;
    }

    /** Same as {@link #getIndexStatusType()}. */
    @Nullable
    public IndexStatusType getStatusType() {
        return getIndexStatusType();
    }

    @Nullable
    @Override
    public WorkingTreeStatusType getWorkingTreeStatus() {
        return workingTreeStatus;
    }

    @Nullable
    @Override
    public WorkingTreeStatusType getWorkTreeStatus() {
        return workingTreeStatus;
    }

    /** Same as {@link #getWorkingTreeStatus()}. */
    @Nullable
    public WorkingTreeStatusType getWorkingTreeStatusType() {
        return workingTreeStatus;
    }

    @Nullable
    @Override
    public StatusFlag getStatusFlag() {
        return entryStatus != null ? entryStatus.getConflictType() : null;
    }

    @Nullable
    @Override
    public RenameInfo getRenameInfo() {
        return renameInfo;
    }

    @NotNull
    public LfsLockState getLockState() {
        return lockState;
    }

    public boolean exists() {
        return exists;
    }

    public long getSize() {
        return size;
    }

    /** The modification time of the working tree file; -1 when the file does not exist. */
    public long getChangeTime() {
        return exists ? lastModified : -1L;
    }

    /** The id HEAD has for the entry; null for an entry the index adds or does not know. */
    @Nullable
    @Override
    public CommitId getHeadId() {
        if (entryStatus == null || entryStatus.getStatus() == IndexStatus.ADDED || entryStatus.getStatus() == IndexStatus.INTENT_TO_ADD) {
            return null;
        }
        return entryStatus.getId(false);
    }

    /** The scan does not hash working tree content. */
    @Nullable
    @Override
    public CommitId getWorkTreeId() {
        return null;
    }

    /** The state of a submodule or nested repository entry, from its working tree status. */
    @Nullable
    @Override
    public SubmoduleState getSubmoduleState() {
        if (fileMode != FileModeInfo.SUBMODULE || workingTreeStatus == null) {
            return null;
        }
        if (workingTreeStatus == WorkingTreeStatusType.NESTED_ROOT) {
            return SubmoduleState.UNREGISTERED;
        }
        if (workingTreeStatus == WorkingTreeStatusType.MODIFIED || workingTreeStatus == WorkingTreeStatusType.ASSUMED_MODIFIED) {
            return SubmoduleState.MODIFIED;
        }
        if (workingTreeStatus == WorkingTreeStatusType.URL_MISMATCH) {
            return SubmoduleState.URL_MISMATCH;
        }
        if (workingTreeStatus == WorkingTreeStatusType.UNINITIALIZED || workingTreeStatus == WorkingTreeStatusType.MISSING
            || workingTreeStatus == WorkingTreeStatusType.EMPTY || workingTreeStatus == WorkingTreeStatusType.INACTIVE) {
            return SubmoduleState.UNINITIALIZED;
        }
        if (workingTreeStatus == WorkingTreeStatusType.UNKNOWN) {
            return SubmoduleState.UNKNOWN;
        }
        return SubmoduleState.UP_TO_DATE;
    }

    /**
     * For a submodule entry, its configuration as .gitmodules and the repository's configuration
     * give it, as the submodule's path in its repository; null for any other entry.
     */
    @Nullable
    @Override
    public SubmoduleInfo getSubmodule() {
        if (fileMode != FileModeInfo.SUBMODULE) {
            return null;
        }
        final FileNode root = fileTree.getRoot();
        try {
            // Without a directory provider the modified state is not read, nor the index state with it.
            final SubmoduleConfig config = SubmoduleConfig.load(new SubmoduleContext(root.getPath(), root.getRegistry(), root.getConfig(), null), null);
            for (SubmoduleInfo info : (List<SubmoduleInfo>) config.getEntries()) {
                if (info.getPath().equals(path)) {
                    return new EntrySubmodule(root, info);
                }
            }
        }
        catch (OperationFailedException e) {
            AppLoggers.getLogger("norterex.gitmodules").warn(e.getMessage(), e);
        }
        return new EntrySubmodule(root, new SubmoduleInfo(path, null, false, false, null, null, null));
    }

    /** The entry's path in its repository. */
    @NotNull
    @Override
    public DataSource getSelection() {
        return new DataSourceImpl(getRepository(), path);
    }

    /** The entry's path in its repository, with that repository's directory as Git context. */
    @NotNull
    @Override
    public FileDataSource getDataSource() {
        return new EntryDataSource(getRepository(), path);
    }

    /**
     * Where HEAD has the entry's content: for the target of a detected rename its source, which
     * can be compared with the working tree directly; any other entry is located at its own path
     * and marked excluded from that direct compare.
     */
    @NotNull
    @Override
    public FileLocation getLocation() {
        final boolean renameTarget = renameInfo != null && !renameInfo.isRenameSource();
        final RepoPath locationPath = renameTarget ? RepoPath.fromAbsolute(renameInfo.getSourceName()) : path;
        return new FileLocation() {
            @Override
            public boolean isExcluded() {
                return !renameTarget;
            }

            @NotNull
            @Override
            public RepoPath getPath() {
                return locationPath;
            }
        };
    }

    /** The entry's file as the node an action on it works on. */
    @NotNull
    @Override
    public RepoNode getNode() {
        return new EntryDataSource(getRepository(), path);
    }

    /**
     * A working tree entry is not merged from a ref of its own, so it has no merge target.
     */
    @Nullable
    @Override
    public RefName getMergeTarget() {
        return null;
    }

    /** A submodule's configuration as a file of its repository, which the submodule tasks work on. */
    private static final class EntrySubmodule extends SubmoduleInfo implements DataSource {
        @NotNull
        private final RootedRepository repository;

        EntrySubmodule(@NotNull RootedRepository repository, @NotNull SubmoduleInfo info) {
            super(info.getPath(), info.getUrl(), info.isInitialized(), info.isActive(), info.getConfigUrl(), info.getIgnore(), info.getModified());
            this.repository = repository;
        }

        @NotNull
        @Override
        public RootedRepository getRepository() {
            return repository;
        }
    }

    private static final class EntryDataSource extends DataSourceImpl implements FileDataSource, RepoNode {
        EntryDataSource(@NotNull RootedRepository repository, @NotNull RepoPath path) {
            super(repository, path);
        }

        @NotNull
        @Override
        public GitContext getGitContext() {
            return new FilePath(getRepository().getPath());
        }
    }

    @Override
    public String toString() {
        return path + (origPath != path ? "(" + origPath + ")" : "") + " flags=[" + flags + "] indexStatus=[" + entryStatus
               + "] workingTreeStatus=[" + workingTreeStatus + "]";
    }
}
