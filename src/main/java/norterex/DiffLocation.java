package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file location selected in a log window: the file's path in a repository, the side of the files
 * view and the source (working tree or commit) it was taken from, its mode, and for a commit's file
 * the path it had before and the commit's changes to it.
 */
public final class DiffLocation {
    @NotNull
    private final RootedRepository repository;
    @Nullable
    private final RepoPath path;
    @Nullable
    private final Kind kind;
    @NotNull
    private final LocationKind locationKind;
    @Nullable
    private final LogSource source;
    @Nullable
    private final LogSource fallbackSource;
    @Nullable
    private final RepoPath fallbackPath;
    @Nullable
    private final FileModeInfo mode;
    @Nullable
    private final ShaObjectId objectId;
    @NotNull
    private final List changes;
    @Nullable
    private final StatusKind changeType;
    @Nullable
    private final String statusLabel;

    private DiffLocation(@NotNull RootedRepository repository, @Nullable RepoPath path, @Nullable Kind kind,
                         @NotNull LocationKind locationKind, @Nullable LogSource source,
                         @Nullable LogSource fallbackSource, @Nullable RepoPath fallbackPath,
                         @Nullable FileModeInfo mode, @Nullable ShaObjectId objectId, @NotNull List changes,
                         @Nullable StatusKind changeType, @Nullable String statusLabel) {
        this.repository = repository;
        this.path = path;
        this.kind = kind;
        this.locationKind = locationKind;
        this.source = source;
        this.fallbackSource = fallbackSource;
        this.fallbackPath = fallbackPath;
        this.mode = mode;
        this.objectId = objectId;
        this.changes = changes;
        this.changeType = changeType;
        this.statusLabel = statusLabel;
    }

    /**
     * A file selected in a files view. A file of the working tree or the index comes from the
     * working tree source, a file of a commit from the commit the view shows (its anchor); a renamed
     * or copied file falls back to its old path.
     */
    @NotNull
    public static DiffLocation fromFile(@NotNull LogFile file, @Nullable Kind mode, @Nullable LogSource anchor) {
        final Kind kind = mode != null ? kindOf(file, mode) : null;
        final FileModeInfo fileMode = file instanceof DetailsBase ? ((DetailsBase) file).getFileMode() : null;
        final ShaObjectId viewed = file instanceof ChangedFile ? ((ChangedFile) file).getObjectId() : null;
        // A submodule's entry is told by its mode where the view has no object for it.
        final ShaObjectId objectId = viewed == null && fileMode == FileModeInfo.GITLINK ? ShaObjectId.GITLINK : viewed;
        final LogSource source = anchor instanceof CommitLogSource ? anchor : kind != null || objectId == ShaObjectId.WORKING_TREE ? LogSource.WORKING_TREE : null;
        final FileChange change = file.getChangeInfo();
        final StatusKind type = file instanceof ChangedFile ? ((ChangedFile) file).getChangeType() : null;
        return new DiffLocation(file.getRepository(), file.getPath(), kind, LocationKind.PRIMARY, source, source,
                                change != null ? change.getOldPath() : null, fileMode, objectId, Collections.emptyList(),
                                type, null);
    }

    /**
     * The file of a commit at path; the commit is its source, the path it had before is the
     * fallback.
     */
    @NotNull
    public static DiffLocation create(@NotNull RootedRepository root, @NotNull RepoPath path, @Nullable RepoPath originalPath,
                                      @Nullable FileModeInfo mode, @Nullable CommitId commitId, @NotNull List changes,
                                      @NotNull StatusKind changeType, @NotNull String statusLabel) {
        final LogSource source = commitId != null ? LogSource.forRef(commitId) : LogSource.WORKING_TREE;
        return new DiffLocation(root, path, null, LocationKind.PRIMARY, source, source,
                                originalPath != null ? originalPath : path, mode, null, changes, changeType, statusLabel);
    }

    /**
     * Whether the file belongs to the index or the working tree side of a mixed files view: in the
     * mixed view a working tree change has the working tree as its object, a staged one an index
     * object; a working tree entry only staged belongs to the index side.
     */
    @NotNull
    public static Kind kindOf(@NotNull LogFile file, @NotNull Kind mode) {
        if (mode != Kind.mixed) {
            return mode;
        }
        if (file instanceof ChangedFile && ((ChangedFile) file).getObjectId() != ShaObjectId.WORKING_TREE
                || file instanceof WorkingTreeEntry && !LogFilesPlatform.isWtEntry((WorkingTreeEntry) file)) {
            return Kind.index;
        }
        return Kind.wt;
    }

    @NotNull
    public static Kind locationOf(@NotNull LogFile file, @NotNull Kind mode) {
        return kindOf(file, mode);
    }

    @NotNull
    public RootedRepository getRepository() {
        return repository;
    }

    @Nullable
    public RepoPath getPath() {
        return path;
    }

    /**
     * The side of the files view the file was selected in; null for a commit's file.
     */
    @Nullable
    public Kind getKind() {
        return kind;
    }

    @NotNull
    public LocationKind getLocationKind() {
        return locationKind;
    }

    @Nullable
    public LogSource getSource() {
        return source;
    }

    @Nullable
    public LogSource getFallbackSource() {
        return fallbackSource;
    }

    @Nullable
    public RepoPath getFallbackPath() {
        return fallbackPath;
    }

    @Nullable
    public FileModeInfo getMode() {
        return mode;
    }

    /**
     * The object of the file's content as the files view knows it, e.g. ShaObjectId.WORKING_TREE or
     * ShaObjectId.GITLINK; null when the view did not tell it.
     */
    @Nullable
    public ShaObjectId getObjectKind() {
        return objectId;
    }

    /**
     * The line information of the location: the commit the file was taken from; null for a file
     * of the working tree.
     */
    @Nullable
    public LineInfo getLineInfo() {
        if (!(source instanceof CommitLogSource)) {
            return null;
        }
        final CommitId commitId = ((CommitLogSource) source).getCommitId();
        return () -> commitId;
    }

    @NotNull
    public List getChanges() {
        return Collections.unmodifiableList(changes);
    }

    @Nullable
    public StatusKind getChangeType() {
        return changeType;
    }

    @Nullable
    public String getStatusLabel() {
        return statusLabel;
    }
}
