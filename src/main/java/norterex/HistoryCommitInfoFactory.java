package norterex;

public interface HistoryCommitInfoFactory
{
	/**
	 * Must return a CommitInfo4.
	 */
	public Object createCommit(CommitId id);
}
