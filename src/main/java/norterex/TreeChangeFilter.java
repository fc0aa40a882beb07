/*
 * Decides which entries of a tree comparison are reported and whether a walk descends into
 * subtrees, with shared instances for common policies.
 */
package norterex;

public interface TreeChangeFilter {

    TreeChangeFilter ALL = new AlwaysMatchFilter();
    TreeChangeFilter CHANGED = new ChangedEntryFilter();
    TreeChangeFilter CHANGED_EXISTING = new ChangedExistingEntryFilter();
    TreeChangeFilter CHANGED_IF_BOTH_EXIST = new ConditionalChangeFilter();
    TreeChangeFilter LENIENT = new RemovedEntryFilter();


    boolean isInteresting(TreeComparison comparison);

    boolean shouldDescend(TreeComparison comparison);
}
