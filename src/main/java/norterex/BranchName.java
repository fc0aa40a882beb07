package norterex;

/**
 * Names of branches that have a fixed meaning.
 */
public final class BranchName {
    /** The current branch. */
    public static final Branch HEAD = Branch.HEAD;

    private BranchName() {
    }
}
