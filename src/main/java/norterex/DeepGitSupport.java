package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * When DeepGit can investigate a selected file, and how it is opened.
 */
public class DeepGitSupport {

    private DeepGitSupport() {
    }

    /**
     * Only versioned entries have a history to investigate. A file entry has no working tree
     * status: it counts when the index tracks it and it exists in the working tree.
     */
    public static boolean isAvailable(@NotNull NodeInfo info) {
        if (info.getWorkTreeStatus() == null && info instanceof WorkingTreeEntry) {
            final WorkingTreeEntry entry = (WorkingTreeEntry) info;
            final IndexStatusType type = entry.getIndexStatusType();
            return entry.exists() && entry.getEntryStatus() != null && entry.getEntryStatus().isTracked()
                   && type != IndexStatusType.UNTRACKED && type != IndexStatusType.IGNORED;
        }
        return WorkingTreeStatusType.isModifiedOrUnchanged(info.getWorkTreeStatus());
    }

    /**
     * The repository root itself is no selection to investigate.
     */
    public static boolean isSelectable(@NotNull NodeInfo info) {
        return isAvailable(info) && !info.getPath().isRoot();
    }

    /**
     * The depth of the path below its repository, so that DeepGit shows the directories down to
     * it inline; null for the repository root.
     */
    @Nullable
    public static Integer resolveDepth(@NotNull DataSource source, @NotNull ObjectChangeListener options) {
        final RepoPath path = source.getPath();
        return path.isRoot() ? null : path.getComponents().length;
    }

    public static void open(@NotNull DataSource source, @Nullable Integer maxInlineLevel, @Nullable CommitId commit,
                            @NotNull DeepGitHost host, @NotNull DialogParent parent) {
        host.openDeepGit(source, maxInlineLevel, commit, parent);
    }
}
