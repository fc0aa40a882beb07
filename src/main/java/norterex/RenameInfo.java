package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One side of a detected rename: both sides know the names of the source and the target and how
 * similar their contents are.
 */
public final class RenameInfo {

    @NotNull
    private final String sourceName;
    @NotNull
    private final String targetName;
    private final int similarity;
    private final boolean source;

    /**
     * @param similarity the content similarity in percent
     * @param source     whether this is the side of the rename source
     */
    public RenameInfo(@NotNull String sourceName, @NotNull String targetName, int similarity, boolean source) {
        this.sourceName = sourceName;
        this.targetName = targetName;
        this.similarity = similarity;
        this.source = source;
    }

    @NotNull
    public String getSourceName() {
        return sourceName;
    }

    @NotNull
    public String getTargetName() {
        return targetName;
    }

    /**
     * The content similarity in percent.
     */
    public int getSimilarity() {
        return similarity;
    }

    /**
     * Whether this is the side of the rename source, the old path.
     */
    public boolean isSource() {
        return source;
    }

    /** Same as {@link #isSource()}. */
    public boolean isRenameSource() {
        return source;
    }

    @Override
    public String toString() {
        return sourceName + " -> " + targetName + " (" + similarity + "%)";
    }
}
