package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status of one path as reported during a scan: its flags in the index, its change against
 * HEAD, its LFS lock and its file in the working tree.
 */
public final class StatusMessage {

    @NotNull
    private final RepoPath origPath;
    @NotNull
    private final RepoPath path;
    @NotNull
    private final StatusFlags status;
    @Nullable
    private final EntryStatus entryStatus;
    @NotNull
    private final LfsLockState lockState;
    private final boolean exists;
    private final long size;
    private final long lastModified;

    public StatusMessage(@NotNull RepoPath origPath, @NotNull RepoPath path, @NotNull StatusFlags status,
                         @Nullable EntryStatus entryStatus, @NotNull LfsLockState lockState, boolean exists, long size,
                         long lastModified) {
        this.origPath = origPath;
        this.path = path;
        this.status = status;
        this.entryStatus = entryStatus;
        this.lockState = lockState;
        this.exists = exists;
        this.size = size;
        this.lastModified = lastModified;
    }

    @NotNull
    public RepoPath getOrigPath() {
        return origPath;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public StatusFlags getStatus() {
        return status;
    }

    /**
     * The change of the index against HEAD, or null if there is none.
     */
    @Nullable
    public EntryStatus getEntryStatus() {
        return entryStatus;
    }

    /** The same as getEntryStatus: the index entry's change against HEAD, null if none. */
    @Nullable
    public EntryStatus getEntry() {
        return entryStatus;
    }

    /** The same as getStatus: the working tree's state against the index. */
    @NotNull
    public StatusFlags getIndex() {
        return status;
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

    public long getLastModified() {
        return lastModified;
    }
}
