package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stage of an index entry: the normal entry, or during a conflict the common base and the two
 * sides being merged.
 */
public enum IndexStage {
    NORMAL("normal"),
    BASE("base"),
    OURS("ours"),
    THEIRS("theirs");

    @NotNull
    private final String label;

    IndexStage(@NotNull String label) {
        this.label = label;
    }

    /** A short lower-case name of the stage, e.g. for file names. */
    @NotNull
    public String getLabel() {
        return label;
    }
}
