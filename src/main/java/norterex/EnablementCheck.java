package norterex;

/**
 * Combines the holder, lookup and check views with a single enablement query.
 */
interface EnablementCheck extends WorkingTreeModelHolder, CommitLookup, ActionCheck {
    boolean isEnabled();
}
