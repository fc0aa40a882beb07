/*
 * Filter that accepts every pair, like ALL, but stops descending when the second entry is skipped
 * and the first is not.
 */
package norterex;

class RemovedEntryFilter implements TreeChangeFilter {

    @Override
    public boolean isInteresting(TreeComparison comparison) {
        return TreeChangeFilter.ALL.isInteresting(comparison);
    }

    @Override
    public boolean shouldDescend(TreeComparison comparison) {
        return comparison.getEntry(0).isSkipped() || !comparison.getEntry(1).isSkipped();
    }
}
