package norterex;

/**
 * Told when the branch lists of a source changed.
 */
@FunctionalInterface
public interface BranchListListener {

    void branchListChanged();
}
