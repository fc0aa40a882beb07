/*
 * Git operation that performs the merge and, for git-svn repositories, sets a merge message naming
 * the SVN branches involved. The merge command runs inside SubmoduleUpdater through
 * MergeCommitAction, which reads this job's target and flags. The job then applies the message
 * template and reports a merge change. After that, each entry listed by the repository handle is
 * looked up as SVN commit metadata and mapped to a remote ref name.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MergeBranchJob extends GitOperation
{
	final GitRevision target;
	final boolean fastForward;
	final boolean commit;
	private final RepoContext mergeOptions;

	public MergeBranchJob(RootedRepository repository, GitRevision branch, boolean fastForward, boolean commit, RepoContext mergeOptions)
	{
		super(repository);

		this.target = branch;
		this.fastForward = fastForward;
		this.commit = commit;
		this.mergeOptions = mergeOptions;
	}

	@Override
	protected Result execute(@NotNull DataSource context, @NotNull RepositoryClientEnvironment env,
	                                     @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options,
	                                     @NotNull ProgressMonitor monitor) throws OperationFailedException
	{
		logger.debug("Merge " + context + " (fastForward=" + fastForward + ", commit=" + commit + ")");
		SubmoduleUpdater.updateSubmodulesSafely(new MergeCommitAction(this), FetchMode.on, env, mergeOptions,
			output, listener, options, monitor);
		MessageTemplate.applyTo(env.getRepositoryHandle());

		// Reported as an added change, like the rebase and cherry-pick jobs do: the log window
		// reloads after a job only for those, as no file system watcher reports the merge.
		listener.notifyChanged(context, ChangeKind.merge, true);

		GitSvnRepository svnRepository = env.getSvnRepositoryIfAvailable();
		// Repositories without SVN stop here, and their merge message is left unchanged.
		if (svnRepository == null)
			return null;

		LocalGitRepository handle = env.getRepositoryHandle();
		List<CommitId> branches = handle.listEntries(false);
		List<String> srefs = new ArrayList<String>();

		for (CommitId entry : branches)
		{
			// Entries whose metadata fails to read are skipped, as are entries with no metadata or
			// no matching remote. A failure in findRemoteBySelector instead aborts the job.
			SvnCommitMetadata commit;
			try
			{
				commit =
					svnRepository.getRepositoryView().readCommitData(Assertions.notNull(GitObjectId.fromString(entry.getSha())));
			}
			catch (CommitWalkException ex)
			{
				commit = null;
			}

			if (commit == null)
				continue;

			LocationEntry location;
			try
			{
				location = svnRepository.findRemoteBySelector(commit);
			}
			catch (CommitWalkException ex)
			{
				throw ErrorTranslator.translate(ex);
			}

			if (location == null)
				continue;

			srefs.add(location.getRef().getName());
		}

		if (srefs.isEmpty())
			return null;

		// Two names give, for example, "Merged from branch 'trunk', 'feature'".
		StringBuilder builder = new StringBuilder();
		builder.append("Merged from branch ");

		int i = 0;
		int length = srefs.size();
		while (i < length)
		{
			if (i > 0)
				builder.append(", ");
			builder.append("'").append(srefs.get(i)).append("'");
			i++;
		}

		handle.setMergeMessage(builder.toString());
		return null;
	}
}
