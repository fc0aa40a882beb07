package norterex;

public interface HistoryCommitInfoFactory
{
	/**
	 * Must return a HistoryCommitInfo.
	 */
	public Object createCommit(CommitId id);
}
