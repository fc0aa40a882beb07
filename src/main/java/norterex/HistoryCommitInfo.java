/*
 * Pairs a fixed commit id with path entries and a commit wrapper that same-package code fills in
 * later.
 */
package norterex;

public class HistoryCommitInfo
{
	private final CommitId commitId;
	/**
	 * Starts empty; grows through addUniqueEntry.
	 */
	PathEntry[] entries = new PathEntry[0];

	CommitWrapper commit;

	public HistoryCommitInfo(final CommitId commitId)
	{
		this.commitId = commitId;
	}

	public CommitId getId()
	{
		return commitId;
	}
}
