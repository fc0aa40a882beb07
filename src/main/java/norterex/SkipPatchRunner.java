/*
 * Task that creates the action's operation for the repository and queues it on the repo view's
 * file tree under the rebase task name, with the branches as detail.
 */
package norterex;

class SkipPatchRunner extends Task {
	final FileNode repository;
	final SkipPatchAction action;

	SkipPatchRunner(SkipPatchAction action, FileNode repository) {
		this.action = action;
		this.repository = repository;
	}

	@Override
	protected void run() {
		final AbstractRebaseOperation operation = action.createOperation(this.repository);
		action.repoView.getFileTree().execute(operation, new TaskName(RebaseTexts.getRebaseName()).withDetail(I18n.format("git.rebase", action.repoView.getBranches())));
	}
}
