/*
 * A background job that uses JGit to find which file paths one commit changes compared with its
 * first parent, then passes that set to the subclass's UI-thread step. The returned Result
 * captures the paths and calls the abstract execute when it runs with a dialog parent. A root
 * commit is compared with an empty tree, so every file it contains counts as changed.
 */
package norterex;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation on one commit: reads in the background the paths the commit changes against its
 * first parent, and hands them on the UI thread to {@link #execute(Set, DialogParent)}.
 */
abstract class CommitPathsOperation extends AbstractJob {
    @NotNull
    protected final RootedRepository repository;
    @NotNull
    protected final CommitId commit;

    protected CommitPathsOperation(@NotNull RootedRepository repository, @NotNull CommitId commit) {
        this.repository = repository;
        this.commit = commit;
    }

    /**
     * Runs on the UI thread with the repository-relative paths the commit changes.
     */
    protected abstract void execute(Set<String> paths, DialogParent dialogParent);

    @Override
    @Nullable
    protected Result execute(@NotNull ProgressDisplay ctx, @NotNull ProgressMonitor progress) throws OperationFailedException {
        final Set<String> paths = readChangedPaths();
        return parent -> execute(paths, parent);
    }

    @NotNull
    private Set<String> readChangedPaths() throws OperationFailedException {
        // Try-with-resources closes the repository, the revision walk and the tree walk, even when
        // parsing fails.
        try (Git git = Git.open(repository.getPath().toFile());
             RevWalk walk = new RevWalk(git.getRepository());
             TreeWalk treeWalk = new TreeWalk(git.getRepository())) {
            final RevCommit target = walk.parseCommit(ObjectId.fromString(commit.getId()));
            treeWalk.setRecursive(true);
            // With recursion on, ANY_DIFF yields only file entries that differ between the two
            // trees.
            treeWalk.setFilter(TreeFilter.ANY_DIFF);
            if (target.getParentCount() > 0) {
                treeWalk.addTree(walk.parseCommit(target.getParent(0)).getTree());
            } else {
                treeWalk.addTree(new EmptyTreeIterator());
            }
            treeWalk.addTree(target.getTree());
            final Set<String> paths = new LinkedHashSet<>();
            while (treeWalk.next()) {
                paths.add(treeWalk.getPathString());
            }
            return paths;
        } catch (IOException e) {
            // An I/O failure, such as a commit missing from the object store, becomes an
            // OperationFailedException that names the commit's short id.
            throw new OperationFailedException("Reading the changes of commit " + commit.getShortId() + " failed: " + e.getMessage(), e);
        }
    }
}
