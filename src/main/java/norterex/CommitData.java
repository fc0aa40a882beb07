package norterex;

/**
 * A commit listed as an entry of its own in the branches tree.
 */
public interface CommitData extends BranchTreeRef {
}
