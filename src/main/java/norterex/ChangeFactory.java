package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A change of one path that may be half of a rename, with the id of the content on its side of
 * the change.
 */
public final class ChangeFactory {

    @NotNull
    private final RepoPath path;
    @Nullable
    private final RepoPath oldPath;
    @NotNull
    private final ChangeKind kind;
    @Nullable
    private final CommitId contentId;

    private ChangeFactory(@NotNull RepoPath path, @Nullable RepoPath oldPath, @NotNull ChangeKind kind, @Nullable CommitId contentId) {
        this.path = path;
        this.oldPath = oldPath;
        this.kind = kind;
        this.contentId = contentId;
    }

    /**
     * A change known to the index: an added entry has its content in the index, a removed or
     * missing one the content it had.
     */
    @NotNull
    public static ChangeFactory create(@NotNull RepoPath path, @Nullable RepoPath oldPath, @NotNull ChangeKind kind, @NotNull EntryStatus status) {
        return new ChangeFactory(path, oldPath, kind, status.getId(false));
    }

    /**
     * An untracked file, whose content is in the working tree.
     */
    @NotNull
    public static ChangeFactory create(@NotNull RepoPath path, @Nullable RepoPath oldPath, @NotNull ChangeKind kind, @Nullable CommitId headId, @Nullable CommitId workTreeId) {
        return new ChangeFactory(path, oldPath, kind, workTreeId != null ? workTreeId : headId);
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @Nullable
    public RepoPath getOldPath() {
        return oldPath;
    }

    @NotNull
    public ChangeKind getKind() {
        return kind;
    }

    @Nullable
    public CommitId getContentId() {
        return contentId;
    }

    /**
     * True for the side a file was renamed to: added or untracked.
     */
    public boolean isNewSide() {
        return kind == ChangeKind.added || kind == ChangeKind.untracked;
    }

    @NotNull
    public String getDisplayName() {
        return path.getPath();
    }

    @Override
    public String toString() {
        return kind + " " + getDisplayName();
    }
}
