package norterex;

/**
 * How the hunks of a character diff are tidied up.
 */
public enum NormalizeMode {
    /** Hunks that only one unchanged character keeps apart are joined into one. */
    DEFAULT(1);

    private final int maxGap;

    NormalizeMode(int maxGap) {
        this.maxGap = maxGap;
    }

    int getMaxGap() {
        return maxGap;
    }
}
