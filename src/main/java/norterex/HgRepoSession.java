package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * An opened Mercurial repository for reading the contents of changes: HEAD is the parent of its
 * working directory, and the working tree lies below its root. The repository is taken from the
 * runner's store when first used and handed back on release.
 */
final class HgRepoSession implements RepoSession {

    @NotNull
    private final HgRepositoryAccess access;
    @NotNull
    private final Path root;

    HgRepoSession(@NotNull HgCommandRunner runner, @NotNull Path root) {
        this.access = new HgRepositoryAccess(runner, root);
        this.root = root;
    }

    /** The parent of the working directory; HEAD blocks nothing here. */
    @NotNull
    @Override
    public HeadInfo getInfo() {
        return new HeadInfo(access.openRepository().getHead(), false);
    }

    @NotNull
    @Override
    public Locator getLocator() {
        return path -> RepoPath.resolveIn(root, path);
    }

    @NotNull
    @Override
    public LocalHgRepository openRepository() {
        return access.openRepository();
    }

    @NotNull
    @Override
    public RevisionFiles getFiles() {
        return access.getFiles();
    }

    @NotNull
    @Override
    public GitFileMode getFileMode(@NotNull RepoPath path, @NotNull CommitId objectId) throws OperationFailedException {
        return access.getFileMode(path, objectId);
    }

    @Override
    public void release() {
        access.release();
    }
}
