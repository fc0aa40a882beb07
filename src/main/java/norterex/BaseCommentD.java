package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a new review comment goes: a line of a file of a commit's diff, on its left (old) or right
 * (new) side.
 */
public final class BaseCommentD {
    @NotNull
    private final RepoPath path;
    private final int line;
    private final boolean leftSide;

    private BaseCommentD(@NotNull RepoPath path, int line, boolean leftSide) {
        this.path = path;
        this.line = line;
        this.leftSide = leftSide;
    }

    @NotNull
    public static BaseCommentD create(@NotNull RepoPath path, int line, boolean leftSide) {
        return new BaseCommentD(path, line, leftSide);
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    public int getLine() {
        return line;
    }

    public boolean isLeftSide() {
        return leftSide;
    }

    // The commit-comment calls take the file, the line and its side.
    @NotNull
    public CommitLocation toLocation() {
        return new CommitLocation(path, line, leftSide);
    }

    @Override
    public String toString() {
        return path + ":" + line + (leftSide ? " (left)" : " (right)");
    }
}
