/*
 * Carries two flags for the changes shown inside changed lines, fixed in the constructor; the
 * class only holds them and leaves their effect to whatever reads the getters.
 */
package norterex;

/**
 * Options for the changes shown inside changed lines.
 */
public final class InnerLineOptions {
    private final boolean splitLeadingAndTrailing;
    private final boolean coalesceNearbyChangeBlocks;

    public InnerLineOptions(boolean splitLeadingAndTrailing, boolean coalesceNearbyChangeBlocks) {
        this.splitLeadingAndTrailing = splitLeadingAndTrailing;
        this.coalesceNearbyChangeBlocks = coalesceNearbyChangeBlocks;
    }

    public boolean isSplitLeadingAndTrailing() {
        return splitLeadingAndTrailing;
    }

    public boolean isCoalesceNearbyChangeBlocks() {
        return coalesceNearbyChangeBlocks;
    }
}
