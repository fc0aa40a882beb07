/*
 * Tree filter that accepts every compared entry and always descends into subtrees, so nothing is
 * filtered out.
 */
package norterex;

class AlwaysMatchFilter implements TreeChangeFilter {

    @Override
    public boolean isInteresting(TreeComparison comparison) {
        return true;
    }

    @Override
    public boolean shouldDescend(TreeComparison comparison) {
        return true;
    }
}
