package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file moved (or copied) from one path to another, with the similarity of the two contents in
 * percent.
 */
public final class MoveInfo {
    private final RepoPath sourcePath;
    private final RepoPath targetPath;
    private final int similarity;
    private final boolean copy;

    public MoveInfo(@NotNull RepoPath sourcePath, @NotNull RepoPath targetPath, int similarity, boolean copy) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.similarity = similarity;
        this.copy = copy;
    }

    @NotNull
    public RepoPath getSourcePath() {
        return sourcePath;
    }

    @NotNull
    public RepoPath getTargetPath() {
        return targetPath;
    }

    public int getSimilarity() {
        return similarity;
    }

    public boolean isCopy() {
        return copy;
    }
}
