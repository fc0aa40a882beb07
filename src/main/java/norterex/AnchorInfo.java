package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a file's history walk starts: the commit and the file's path in it.
 */
public final class AnchorInfo {

    private final PathAtCommit startPoint;

    public AnchorInfo(@NotNull PathAtCommit startPoint) {
        this.startPoint = startPoint;
    }

    @NotNull
    public PathAtCommit getStartPoint() {
        return startPoint;
    }

    /**
     * The commit the walk starts at.
     */
    @NotNull
    public CommitId getRef() {
        return startPoint.getCommitId();
    }
}
