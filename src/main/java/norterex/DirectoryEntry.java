package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A directory of a working tree model; the pair tells its path in the working tree and in the
 * repository, which differ for renamed directories.
 */
public final class DirectoryEntry implements NodeResolution {
    @NotNull
    private final RepoPath path;
    @NotNull
    private final FileTreeRoot fileTree;
    @NotNull
    private final PathTypePair pair;

    private DirectoryEntry(@NotNull RepoPath path, @NotNull RepoPath origPath, @NotNull FileTreeRoot fileTree, @NotNull PathTypePair pair) {
        this.path = path;
        this.fileTree = fileTree;
        this.pair = pair;
    }

    @NotNull
    public static DirectoryEntry create(@NotNull RepoPath path, @NotNull RepoPath origPath, @NotNull FileTreeRoot fileTree,
                                        @NotNull PathTypePair pair) {
        return new DirectoryEntry(path, origPath, fileTree, pair);
    }

    @Override
    @NotNull
    public RepoPath getPath() {
        return path;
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
