/*
 * Repository action that renames one selected branch. isVisible shows it for a single local,
 * non-remote branch; isEnabled also checks access rights and tracking state; perform opens a
 * dialog whose task runs the rename command. showRenameDialog is static and accepts any branch
 * ref, asserting that it is one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RenameBranchAction extends AbstractRepoAction {
	public RenameBranchAction(@NotNull RepoView repoView) {
		super(repoView);
	}

	@Override
	public boolean isEnabled(@NotNull ActionContext selection) {
		// single selection?
		if (!selection.isSingle()) {
			return false;
		}

		// local operations allowed?
		if (!selection.getAccess().isLocalAllowed()) {
			return false;
		}

		// A branch with a base branch is enabled only when that base is a local branch, and the
		// remaining checks are then skipped.
		BranchItem selected = this.getSelectedBranch(selection);
		TrackingInfo baseBranch = selected.getBaseBranch();
		if (baseBranch != null) {
			return baseBranch.getRef().isLocalBranch();
		}

		// A branch whose tracked branch is missing is never enabled.
		if (selected.isTrackedBranchMissing()) {
			return false;
		}

		// remote operations must be allowed as well
		return selection.getAccess().isRemoteAllowed() && !selected.isReadOnly();
	}

	@Override
	public boolean isVisible(@NotNull ActionContext selection) {
		if (!selection.isSingle()) {
			return false;
		}
		BranchItem ref = this.getSelectedBranch(selection);
		// Remote refs are hidden; any other ref is shown only when it is local.
		if (ref.isRemote()) {
			return false;
		}
		return ref.isLocal();
	}

	@Override
	public int getOrder(@NotNull ActionContext selection) {
		// Order 1 when the selection check passes, -1 otherwise.
		return selection.requireSelection(null, true, false, false) ? 1 : -1;
	}

	@Override
	public void perform(@NotNull ActionContext selection) {
		// single selection?
		if (!selection.requireSelection("Select the branch to rename.", true, false, false)) {
			return;
		}
		BranchItem branch = getSelectedBranch(selection);
		RootedRepository repo = branch.getRepository();

		showRenameDialog(branch.getRef(), repo, branch.getNameChecker(), context.getFileTree(), this.context.getDialogParent());
	}

	@NotNull
	private BranchItem getSelectedBranch(@NotNull ActionContext selection) {
		return selection.getBranch(true);
	}

	public static void showRenameDialog(
		GitRef refName,
		RootedRepository fallbackRepository,
		BranchNameChecker fallbackTrackingBranch,
		OperationHost refreshSource,
		DialogParent parent
	) {
		Assertions.assertTrue(refName.isBranch());

		// The name without its remote prefix fills the input field and the prompt.
		String originalName = refName.getNameWithoutRemote();

		RenameBranchDialog dialog = new RenameBranchDialog(
			originalName,
			fallbackTrackingBranch,
			"Rename branch",
			("Enter the new name for the branch '" + originalName + "'."),
			parent
		);
		// The task reads the dialog's value only when it runs.
		dialog.open(
			new RenameBranchTask(dialog, refreshSource, fallbackRepository, refName)
		);
	}
}
