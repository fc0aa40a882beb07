/*
 * Submodule job step that runs the merge command with the owning MergeBranchJob's target, commit
 * and fast-forward flags and the output's mode. It then reports success by returning true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MergeCommitAction extends SubmoduleJob
{
	final MergeBranchJob job;

	MergeCommitAction(MergeBranchJob job)
	{this.job = job;}

	@Override
	public boolean perform(@NotNull RepositoryClientEnvironment env, @NotNull Output output,
		@NotNull OperationChangeListener listener, @NotNull ProgressDisplay options,
		@NotNull ProgressMonitor monitor) throws OperationFailedException
	{
		env.newMergeCommand().merge(job.target, job.commit, job.fastForward, true, false, null, output.getMode());
		return true;
	}
}
