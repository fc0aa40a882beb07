package norterex;

/**
 * A commit id as the log views and rebase actions pass it around; it is a {@link CommitId}.
 */
public interface LogCommitId extends CommitId {
}
