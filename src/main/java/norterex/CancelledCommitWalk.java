package norterex;

/**
 * A commit walk that stopped because the user cancelled it.
 */
public class CancelledCommitWalk extends CommitWalkException {

    public CancelledCommitWalk() {
        super("The commit walk was cancelled.");
    }
}
