package norterex;

/**
 * How the changes between two texts are searched, as flags.
 */
public final class MatchOptions {

    /**
     * Use the Myers algorithm instead of the histogram algorithm.
     */
    public static final int MYERS = 1;

    private final int flags;

    public MatchOptions(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
