/*
 * Status visitor that, during a working tree scan, fills the caller's list with those requested
 * paths that have changes, which CommitTask then stages.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class PathCollector extends StatusVisitor {
    private final Set pendingPaths;
    private final List changedPaths;

    public PathCollector(final Collection paths, final List changedPaths) {
        super(ProgressMonitor.NONE);
        // Each requested path is handled at most once: remove fails for paths not asked for or
        // already seen.
        this.pendingPaths = new HashSet<>(paths);
        this.changedPaths = changedPaths;
    }

    @Override
    public void visitFileStatus(@NotNull final StatusMessage status) {
        final RepoPath path = status.getPath();
        if (!pendingPaths.remove(path)) {
            return;
        }
        final EntryStatus index = status.getEntryStatus();
        final IndexStatus indexStatus = index != null ? index.getType() : null;
        final IndexStatusType statusType = status.getStatus().getType();
        // skip untracked files whose index entry is unmodified
        if (indexStatus == IndexStatus.UNMODIFIED && statusType == IndexStatusType.UNTRACKED) {
            return;
        }

        // only add changed entries
        if (!IndexStatusType.isClean(statusType)) {
            changedPaths.add(path);
        }
    }

    @Override
    public void visitStatusEntry(@NotNull final StatusEntry entry) {
        final RepoPath path = entry.getOrigPath();
        if (!pendingPaths.remove(path)) {
            return;
        }
        // Status entries are matched by their original path and kept unless their working tree
        // status counts as hidden.
        if (!WorkingTreeStatusType.isHidden(entry.getWorkingTreeStatus(), true)) {
            changedPaths.add(path);
        }
    }
}
