/*
 * Callback for a tree walk, notified for each compared pair and on finish; NO_OP ignores both.
 */
package norterex;

public interface TreeComparisonListener {

    TreeComparisonListener NO_OP = new NoOpTreeComparisonListener();

    void onPair(TreeComparison comparison) throws CommitWalkException;

    void onFinish(TreeComparison comparison) throws EditorException;
}
