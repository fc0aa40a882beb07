package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hooks of a Git-SVN repository around history rewriting: how the index and HEAD follow a moved
 * ref, and which files count. The begin/update/abort names are the steps of a rewrite, which the
 * hooks carry out.
 */
public interface GitSvnRewriteHooks extends FetchListener, AccessChecker {

    /**
     * Whether every entry is accepted without asking checkEntry.
     */
    boolean allowsAll();

    boolean checkEntry(GitSvnRepository repo, String name, String path, boolean directory);

    @NotNull
    FS getFileSystem();

    boolean isIgnoredFile(File file);

    boolean isIgnoredPath(File file);

    /**
     * Empties the index before it is rebuilt.
     */
    void clearIndex(GitSvnRepository repo);

    /**
     * Points HEAD of target at the HEAD of source.
     */
    void resetHead(GitSvnRepository source, GitSvnRepository target);

    void commitAll(GitSvnRepository repo, boolean all, boolean amend);

    /**
     * Drops changes left over from an unfinished rewrite.
     */
    void discard(GitSvnRepository repo);

    /**
     * Replays the commits reachable from HEAD but not from base on top of newBase.
     */
    void rebaseOnto(GitSvnRepository repo, @Nullable CommitTarget target, GitObjectId base, GitObjectId newBase) throws IOException;

    /**
     * Reads the tree of the target into the index.
     */
    void readTreeIntoIndex(GitSvnRepository repo, @NotNull CommitTarget target, boolean updateWorkTree) throws IOException;

    void applyAll(GitSvnRepository repo, List commits) throws PushFailure;

    // ---- steps of a rewrite -----------------------------------------------------------------

    default void begin(GitSvnRepository repo) {
        clearIndex(repo);
    }

    default void start(GitSvnRepository repo) {
        begin(repo);
    }

    default void beforeChange(GitSvnRepository repo) {
        begin(repo);
    }

    default void beforeCommit(GitSvnRepository repo) {
        begin(repo);
    }

    default void update(GitSvnRepository repo, @NotNull CommitTarget target, boolean updateWorkTree) throws IOException {
        readTreeIntoIndex(repo, target, updateWorkTree);
    }

    default void applyTarget(GitSvnRepository repo, @NotNull CommitTarget target, boolean updateWorkTree) throws IOException {
        readTreeIntoIndex(repo, target, updateWorkTree);
    }

    default void commit(GitSvnRepository repo, @NotNull CommitTarget target, boolean updateWorkTree) throws IOException {
        readTreeIntoIndex(repo, target, updateWorkTree);
    }

    default void updateTarget(GitSvnRepository repo, @Nullable CommitTarget target, @Nullable GitObjectId base, GitObjectId newBase) throws IOException {
        rebaseOnto(repo, target, base, newBase);
    }

    default void prepareCopy(GitSvnRepository source, GitSvnRepository target) {
        resetHead(source, target);
    }

    default void abort(GitSvnRepository repo) throws IOException {
        discard(repo);
    }

    /**
     * Fetched revisions were written to the target; a checked out target is read into the index
     * and work tree.
     */
    @Override
    default void onFetched(@NotNull GitSvnRepository repository, @NotNull CommitTarget target, boolean checkedOut) throws IOException {
        readTreeIntoIndex(repository, target, checkedOut);
    }
}
