/*
 * When run, hands a SubtreeMergeJob for the stored repository, path and selected revision to the
 * file tree, which schedules it under the subtree merge title.
 */
package norterex;

class SubtreeMergeStarter extends Task
{
	final FileTree runner;
	final RootedRepository repository;
	final RepoPath path;
	final GitRevision selectedRevision;

	SubtreeMergeStarter(FileTree taskRunner, RootedRepository repository, RepoPath path,
		GitRevision selectedRevision)
	{
		this.runner = taskRunner;
		this.repository = repository;
		this.path = path;
		this.selectedRevision = selectedRevision;
	}

	@Override
	protected void run()
	{
		runner.schedule(new SubtreeMergeJob(repository, path, selectedRevision),
			new TaskName(SubtreeTitles.subtreeMergeTitle()));
	}
}
