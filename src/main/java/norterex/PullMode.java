/*
 * Three named pull modes; the private constructor limits instances to these constants, which
 * GitConfig compares by reference.
 */
package norterex;

public class PullMode extends MergeModeBase {

    public static final PullMode MERGE = new PullMode("merge");
    public static final PullMode MERGE_COMMIT = new PullMode("merge-commit");
    public static final PullMode REBASE = new PullMode("rebase");

    private PullMode(String name) {
        super(name);
    }
}
