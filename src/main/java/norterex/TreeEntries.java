package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up the entries of commit trees.
 */
public final class TreeEntries {

    private TreeEntries() {
    }

    /**
     * The kind of entry the path has in the tree of the commit, null if the tree has no such path
     * or cannot be read. The index has no commit tree, so it gives null; HEAD gives HEAD's tree.
     */
    @Nullable
    public static FileModeInfo find(@NotNull RepoPath path, @NotNull TreeRef tree, @NotNull LocalGitRepository repository) {
        CommitId commitId = tree.getCommitId();
        if (commitId == null && GitRef.HEAD.equals(tree.getCommitRef())) {
            commitId = repository.resolveHead();
        }
        if (commitId == null) {
            return null;
        }
        if (path.isRoot()) {
            return FileModeInfo.TREE;
        }
        final Repository git = repository.getGitRepo().getRepository();
        try (RevWalk walk = new RevWalk(git);
             TreeWalk entry = TreeWalk.forPath(git, path.getUnrootedPath(), walk.parseCommit(ObjectId.fromString(commitId.getFullId())).getTree())) {
            return entry != null ? FileModeInfo.of(GitFileMode.fromFileMode(entry.getFileMode(0))) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
