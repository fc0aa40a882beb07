package norterex;

/**
 * Decides for a commit node whether it is eligible in the primary or in the secondary sense.
 */

public interface EligibilityChecker {
    /**
     * True if the node counts in the primary sense.
     */
    boolean isPrimaryEligible(NodeTrait nodeTrait);

    /**
     * True if the node counts in the secondary sense.
     */
    boolean isSecondaryEligible(NodeTrait nodeTrait);
}
