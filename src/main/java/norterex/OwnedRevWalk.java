/*
 * A JGit walk that builds each commit as a CommitWrapper paired with a HistoryCommitInfo from the
 * owning walker's factory. It links the info back to the commit so the walker can later reach the
 * commit's tree.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

class OwnedRevWalk extends RevWalk
{
	final HistoryWalker owner;

	OwnedRevWalk(final HistoryWalker owner, final ObjectReader reader)
	{
		super(reader);

		this.owner = owner;
	}

	@Override
	protected RevCommit createCommit(AnyObjectId id)
	{
		final HistoryCommitInfo commitInfo = (HistoryCommitInfo)owner.commitFactory.createCommit(ShaUtils.wrapObjectId(id.toObjectId()));
		final CommitWrapper revCommit = new CommitWrapper(id, commitInfo);
		commitInfo.commit = revCommit;
		return revCommit;
	}
}
