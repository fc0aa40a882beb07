/*
 * A JGit commit carrying the HistoryCommitInfo that OwnedRevWalk creates for it, so the walker
 * reaches per-commit path state directly.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

class CommitWrapper extends RevCommit
{
	final HistoryCommitInfo info;

	public CommitWrapper(final AnyObjectId id, final HistoryCommitInfo info)
	{
		super(id);

		this.info = info;
	}
}
