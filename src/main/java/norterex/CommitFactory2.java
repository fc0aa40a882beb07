package norterex;

public interface CommitFactory2
{
	/**
	 * Must return a CommitInfo4.
	 */
	public Object createCommit(CommitId id);
}
