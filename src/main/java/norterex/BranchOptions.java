package norterex;

/**
 * How a Git-Flow feature is finished into its base branch.
 */
public enum BranchOptions {
    MERGE,
    REBASE,
    SQUASH
}
