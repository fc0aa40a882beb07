package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A directory of a working tree model; the pair tells its path in the working tree and in the
 * repository, which differ for renamed directories.
 */
public final class DirectoryEntry implements NodeResolution, RepoFile {
    @NotNull
    private final RepoPath path;
    @NotNull
    private final FileTreeRoot fileTree;
    @NotNull
    private final PathTypePair pair;
    @NotNull
    private final DirectoryInfo info;

    private DirectoryEntry(@NotNull RepoPath path, @NotNull RepoPath origPath, @NotNull FileTreeRoot fileTree, @NotNull PathTypePair pair,
                           @NotNull DirectoryInfo info) {
        this.path = path;
        this.fileTree = fileTree;
        this.pair = pair;
        this.info = info;
    }

    @NotNull
    public static DirectoryEntry create(@NotNull RepoPath path, @NotNull RepoPath origPath, @NotNull FileTreeRoot fileTree,
                                        @NotNull PathTypePair pair) {
        return new DirectoryEntry(path, origPath, fileTree, pair, DirectoryInfo.NONE);
    }

    @NotNull
    public static DirectoryEntry create(@NotNull RepoPath path, @NotNull RepoPath origPath, @NotNull FileTreeRoot fileTree,
                                        @NotNull PathTypePair pair, @NotNull DirectoryInfo info) {
        return new DirectoryEntry(path, origPath, fileTree, pair, info);
    }

    /**
     * What the scan learned about the directory as a whole.
     */
    @NotNull
    public DirectoryInfo getInfo() {
        return info;
    }

    @Override
    @NotNull
    public RepoPath getPath() {
        return path;
    }

    /** The repository root node the directory belongs to. */
    @NotNull
    @Override
    public RootedRepository getRepository() {
        return fileTree.getRoot();
    }

    @NotNull
    public FileTreeRoot getFileTree() {
        return fileTree;
    }

    @Override
    public String toString() {
        return pair.toString();
    }
}
