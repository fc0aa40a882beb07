/*
 * Colors a commit graph by handing the SelectionColorScheme decisions to an EligibilityChecker.
 * The branch-pair and dimmed-node tests ask for primary eligibility, and the highlighted tests ask
 * for secondary eligibility.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class EligibilityFilter extends SelectionColorScheme {
    private final EligibilityChecker eligibility;

    public EligibilityFilter(@NotNull EligibilityChecker eligibility, @NotNull RefChangeListener refChangeListener, @NotNull ColorSettings colorSettings) {
        super(refChangeListener, colorSettings);
        this.eligibility = eligibility;
    }

    /**
     * A pair qualifies only when both cells exist and both data objects are eligible. The casts
     * throw ClassCastException if a cell's data is not a NodeTrait.
     */
    @Override
    protected boolean isBranchPair(GraphCell p1, GraphCell p2) {
        if (p1 == null || p2 == null) {
            return false;
        }
        return this.eligibility.isPrimaryEligible((NodeTrait) p1.getData()) && this.eligibility.isPrimaryEligible((NodeTrait) p2.getData());
    }

    @Override
    protected boolean isHighlightedPair(GraphCell p1, GraphCell p2) {
        if (p1 == null || p2 == null) {
            return false;
        }
        return this.eligibility.isSecondaryEligible((NodeTrait) p1.getData()) && this.eligibility.isSecondaryEligible((NodeTrait) p2.getData());
    }

    @Override
    protected boolean isDimmedNode(GraphCell graphNode) {
        // A null node is never dimmed or highlighted.
        return graphNode != null
            && this.eligibility.isPrimaryEligible((NodeTrait) graphNode.getData());
    }

    @Override
    protected boolean isHighlightedNode(GraphCell graphNode) {
        return graphNode != null
            && this.eligibility.isSecondaryEligible((NodeTrait) graphNode.getData());
    }
}
