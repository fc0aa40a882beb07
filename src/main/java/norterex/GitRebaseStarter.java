/*
 * Runs as a job that checks the repository's merge state through a short-lived client environment
 * and then returns a Result callback. That callback shows either a warning about the merging state
 * or a GitRebaseDialog whose finish is handled by RebaseRunner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that no merge is in progress, then hands back a UI callback that opens the rebase dialog.
 */
class GitRebaseStarter extends AbstractJob {
	final FileNode repository;
	final FileTree sink;
	final GitRebaseDialogAction owner;

	GitRebaseStarter(GitRebaseDialogAction owner, FileNode repository, FileTree sink) {
		this.owner = owner;
		this.repository = repository;
		this.sink = sink;
	}

	@Override
	protected Result execute(@NotNull ProgressDisplay options, @NotNull ProgressMonitor progress) {
		// The environment is closed when the try block ends, before either callback runs.
		try (final RepositoryClientEnvironment environment = owner.repoSource.getLogState().createClientEnvironment(repository)) {
			if (environment.getRepositoryHandle().isMerging()) {
				return parent -> Dialogs.showMessage(
						"sgRebaseRepositoryInMergingState",
						RebaseTexts.getRebaseName(),
						"Repository is in 'merging'-state.",
						"You can't perform a Rebase while repository is in 'merging'-state.",
						false,
						parent
				);
			}
		}

		final FileNode repository = this.repository;
		final FileTree sink = this.sink;

		return parent -> {
			final GitRebaseDialog task = new GitRebaseDialog(
					owner.withFixups,
					repository,
					owner.repoSource,
					owner.repoView,
					owner.repoView.getStatus(),
					parent
			);

			// Once the dialog finishes, RebaseRunner receives this job, the dialog and the file
			// tree.
			task.whenFinished(new RebaseRunner(this, task, sink));
		};
	}
}
