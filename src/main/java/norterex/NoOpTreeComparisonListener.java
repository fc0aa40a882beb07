/*
 * Tree comparison listener whose per-pair and finish callbacks do nothing.
 */
package norterex;

class NoOpTreeComparisonListener implements TreeComparisonListener {

    @Override
    public void onPair(TreeComparison comparison) {
    }

    @Override
    public void onFinish(TreeComparison comparison) {
    }
}
