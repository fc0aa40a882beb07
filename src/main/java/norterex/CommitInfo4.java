package norterex;

public class CommitInfo4
{
	private final CommitId commitId;
	/**
	 * Starts empty; grows through addUniqueEntry.
	 */
	PathEntry[] entries = new PathEntry[0];

	CommitWrapper commit;

	public CommitInfo4(final CommitId commitId)
	{
		this.commitId = commitId;
	}

	public CommitId getId()
	{
		return commitId;
	}
}
