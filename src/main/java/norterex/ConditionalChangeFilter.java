/*
 * Filter that treats a pair as interesting when either side lacks an object id, and otherwise
 * defers to CHANGED; it descends unless the second entry is skipped while the first is not.
 */
package norterex;

class ConditionalChangeFilter implements TreeChangeFilter {

    @Override
    public boolean isInteresting(TreeComparison comparison) {
        GitTreeEntry a = comparison.getEntry(0);
        GitTreeEntry b = comparison.getEntry(1);
        if ((a.getObjectId() == null) || (b.getObjectId() == null)) return true;

        return TreeChangeFilter.CHANGED.isInteresting(comparison);
    }

    @Override
    public boolean shouldDescend(TreeComparison comparison) {
        return comparison.getEntry(0).isSkipped() || !comparison.getEntry(1).isSkipped();
    }
}
