package norterex;

import java.io.IOException;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits the index records for the submodules of a repository at one stage (0 for a path
 * without conflict, 1 for the base, 2 for "ours", 3 for "theirs"), with their details read from
 * the submodules' own repositories.
 */
public final class IndexStageCommits {

    @NotNull
    private final LocalGitRepository repository;
    private final int stage;

    public IndexStageCommits(@NotNull LocalGitRepository repository, int stage) {
        this.repository = repository;
        this.stage = stage;
    }

    public int getStage() {
        return stage;
    }

    /**
     * The commit recorded for the submodule at the path, at this stage or, for a path without
     * conflict, at stage 0. Null when the path is no submodule in the index or the submodule's
     * repository does not have the commit (e.g. it is not cloned).
     */
    @Nullable
    public GitCommitInfo getCommitInfo(@NotNull RepoPath path) throws OperationFailedException {
        final GitRepository gitRepository = repository.getGitRepo();
        if (gitRepository == null) {
            return null;
        }
        final Repository jgit = gitRepository.getRepository();
        final String pathString = path.getNativePath();
        try {
            final DirCache index = jgit.readDirCache();
            final int first = index.findEntry(pathString);
            if (first < 0) {
                return null;
            }
            DirCacheEntry chosen = null;
            for (int i = first; i < index.getEntryCount() && index.getEntry(i).getPathString().equals(pathString); i++) {
                final DirCacheEntry entry = index.getEntry(i);
                if (entry.getStage() == stage || (chosen == null && entry.getStage() == DirCacheEntry.STAGE_0)) {
                    chosen = entry;
                }
            }
            if (chosen == null || chosen.getFileMode() != FileMode.GITLINK) {
                return null;
            }
            final ObjectId commitId = chosen.getObjectId();
            final Repository submodule = SubmoduleWalk.getSubmoduleRepository(jgit, pathString);
            if (submodule == null) {
                return null;
            }
            // closing the wrapper closes its reader and the submodule's repository
            try (GitRepository submoduleRepository = new GitRepository(submodule)) {
                if (!submodule.getObjectDatabase().has(commitId)) {
                    return null;
                }
                return submoduleRepository.getCommitObject(CommitId.fromNonNullId(commitId));
            }
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }
}
