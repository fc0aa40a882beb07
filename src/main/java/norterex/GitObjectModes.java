package norterex;

import java.io.IOException;

import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the mode under which a stored object of a Git repository is kept at a path: the mode of
 * the index entry, else of the HEAD tree entry, that holds the object.
 */
public final class GitObjectModes {

    @NotNull
    private final Repository git;

    public GitObjectModes(@NotNull Repository git) {
        this.git = git;
    }

    /**
     * The mode of the entry at the path that holds the object; null when neither the index nor
     * HEAD holds the object at the path.
     */
    @Nullable
    public GitFileMode getFileMode(@NotNull RepoPath path, @NotNull CommitId objectId) throws OperationFailedException {
        final String name = path.getUnrootedPath();
        final ObjectId id = ObjectId.fromString(objectId.getSha());
        try {
            final DirCacheEntry entry = git.readDirCache().getEntry(name);
            if (entry != null && id.equals(entry.getObjectId())) {
                return GitFileMode.fromFileMode(entry.getFileMode());
            }
            final ObjectId head = git.resolve(Constants.HEAD);
            if (head == null) {
                return null;
            }
            try (RevWalk walk = new RevWalk(git);
                 TreeWalk treeWalk = TreeWalk.forPath(git, name, walk.parseCommit(head).getTree())) {
                return treeWalk != null && id.equals(treeWalk.getObjectId(0)) ? GitFileMode.fromFileMode(treeWalk.getFileMode(0)) : null;
            }
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }
}
