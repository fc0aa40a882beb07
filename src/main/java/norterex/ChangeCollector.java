/*
 * Builds a snapshot of staged changes by walking three trees side by side with JGit: the HEAD
 * commit's tree, the index and the working tree. Each path present in HEAD or the index is
 * compared, and entries matching HEAD in id and mode are skipped. The rest become Staged records
 * with a status, both object ids, sizes and a flag for later edits in the working tree. collect
 * does all reading at once; getChanges only returns the finished list.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the changes staged in the index of a repository, i.e. the index entries that differ
 * from HEAD, and whether their working-tree files were changed again after staging.
 */
public final class ChangeCollector {

    @NotNull
    private final List<StagedFile> changes;

    private ChangeCollector(@NotNull List<StagedFile> changes) {
        this.changes = changes;
    }

    @NotNull
    public static ChangeCollector collect(@NotNull LocalGitRepository repository, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final GitRepository gitRepository = repository.getGitRepo();
        if (gitRepository == null) {
            throw new OperationFailedException("The repository cannot be opened.");
        }
        final Repository git = gitRepository.getRepository();
        final List<StagedFile> changes = new ArrayList<>();
        // Both walkers are closed whether the walk finishes, is cancelled or fails.
        try (RevWalk revWalk = new RevWalk(git); TreeWalk walk = new TreeWalk(git)) {
            final DirCache index = git.readDirCache();
            // Peels HEAD to a commit; null before the first commit.
            final ObjectId head = git.resolve(Constants.HEAD + "^{commit}");
            if (head != null) {
                final CanonicalTreeParser headTree = new CanonicalTreeParser();
                headTree.reset(walk.getObjectReader(), revWalk.parseCommit(head).getTree());
                walk.addTree(headTree);
            } else {
                // Without a commit each index entry is compared against an empty tree, so entries
                // that are not conflicted come out as added.
                walk.addTree(new EmptyTreeIterator());
            }
            // HEAD's tree was added first, so it is tree 0, which the getFileMode(0) and
            // getObjectId(0) calls below rely on.
            final int indexTree = walk.addTree(new DirCacheIterator(index));
            final int workTree = walk.addTree(new FileTreeIterator(git));
            walk.setRecursive(true);
            monitor.beginTask("Collecting staged files", index.getEntryCount());
            while (walk.next()) {
                if (monitor.isCancelled()) {
                    throw new GitException("Cancelled.");
                }
                final FileMode headMode = walk.getFileMode(0);
                final DirCacheIterator indexEntry = walk.getTree(indexTree, DirCacheIterator.class);
                final FileTreeIterator fileEntry = walk.getTree(workTree, FileTreeIterator.class);
                // A path only in the working tree is not staged and is not counted.
                if (indexEntry == null && headMode == FileMode.MISSING) {
                    continue;
                }
                monitor.update(1);
                final ObjectId headId = headMode != FileMode.MISSING ? walk.getObjectId(0) : null;
                final DirCacheEntry cacheEntry = indexEntry != null ? indexEntry.getDirCacheEntry() : null;
                // Any stage other than 0 marks an unmerged entry from a conflict.
                final boolean conflicted = cacheEntry != null && cacheEntry.getStage() != DirCacheEntry.STAGE_0;
                final ObjectId indexId = cacheEntry != null ? cacheEntry.getObjectId() : null;
                // Same blob id and mode as HEAD means nothing is staged. A null indexId fails
                // equals first, so cacheEntry is never null when its mode is read.
                if (!conflicted && headId != null && headId.equals(indexId) && headMode == cacheEntry.getFileMode()) {
                    continue;
                }
                // For example, a path missing from HEAD but in the index gives added; one in HEAD
                // but gone from the index gives removed.
                final IndexStatus status = conflicted ? IndexStatus.conflicted
                        : indexId == null ? IndexStatus.removed
                        : headId == null ? IndexStatus.added
                        : IndexStatus.modified;
                final FileMode mode = cacheEntry != null ? cacheEntry.getFileMode() : headMode;
                // False when either the index entry or the working file is missing.
                final boolean modified = cacheEntry != null && fileEntry != null
                        && fileEntry.isModified(cacheEntry, true, walk.getObjectReader());
                final long indexSize = cacheEntry != null ? cacheEntry.getLength() : 0;
                // A GITLINK entry names a commit, not a blob, so its size stays 0.
                final long treeSize = headId != null && headMode != FileMode.GITLINK ? walk.getObjectReader().getObjectSize(headId, Constants.OBJ_BLOB) : 0;
                final EntryStatus entryStatus = new EntryStatus(status, CommitId.fromObjectId(indexId), CommitId.fromObjectId(headId),
                        GitFileMode.fromFileMode(mode), null, true, modified, indexSize, treeSize);
                changes.add(new Staged(RepoPath.fromRelative(walk.getPathString()), entryStatus, modified));
            }
            monitor.endTask();
        } catch (IOException e) {
            // Any IOException while reading the index, HEAD or objects ends collection, and no
            // partial list is returned.
            throw new OperationFailedException("Failed to read the index.", e);
        }
        return new ChangeCollector(changes);
    }

    /**
     * The staged files, StagedFile instances.
     */
    @NotNull
    public Collection getChanges() {
        // Read-only view, so callers cannot alter the collected list.
        return Collections.unmodifiableList(changes);
    }

    private static final class Staged implements StagedFile {
        @NotNull
        private final RepoPath path;
        @NotNull
        private final EntryStatus status;
        private final boolean workingTreeModified;

        Staged(@NotNull RepoPath path, @NotNull EntryStatus status, boolean workingTreeModified) {
            this.path = path;
            this.status = status;
            this.workingTreeModified = workingTreeModified;
        }

        @NotNull
        @Override
        public RepoPath getPath() {
            return path;
        }

        @NotNull
        @Override
        public EntryStatus getIndexStatus() {
            return status;
        }

        @Override
        public boolean isWorkingTreeModified() {
            return workingTreeModified;
        }

        @Override
        public String toString() {
            return path + " " + status;
        }
    }
}
