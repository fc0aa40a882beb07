package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How renames are detected: whether at all, and the similarity (in percent) two files need to
 * count as renamed.
 */
public final class RenameSettings {

    @NotNull
    private final RenameMode mode;
    private final int minSimilarity;

    public RenameSettings(@NotNull RenameMode mode, int minSimilarity) {
        this.mode = mode;
        this.minSimilarity = minSimilarity;
    }

    @NotNull
    public RenameMode getMode() {
        return mode;
    }

    /**
     * The minimal similarity in percent.
     */
    public int getOptions() {
        return minSimilarity;
    }
}
