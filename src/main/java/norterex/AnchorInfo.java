package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a file's history walk starts: the commit and the file's path in it.
 */
public final class AnchorInfo {

    private final CommitRef2 startPoint;

    public AnchorInfo(@NotNull CommitRef2 startPoint) {
        this.startPoint = startPoint;
    }

    @NotNull
    public CommitRef2 getStartPoint() {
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
