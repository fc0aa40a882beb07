/*
 * Entry points for checking out a log row's commit, a tag's commit or a branch. Each one first
 * passes through confirmSubtreeCheckout, which runs the action at once for commits in the main
 * history and otherwise asks the user to confirm. The action then resolves a CheckoutTarget,
 * usually in a background step followed by a dialog, and submits a CheckoutTargetCommand to the
 * command queue; a local branch instead gets a fast-forward or plain confirmation dialog. The
 * fields are copied from the RepoView at construction and are also read by FastForwardMergeAction.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Performs checkout commands.
 */
public final class CheckoutCommands {

	/**
	 * Preference store that remembers the last fast-forward answer under
	 * "git.switchBranch.fastForward".
	 */
	final Preferences repo;
	/**
	 * Used when building task names and as the confirmation setting for checking out a local
	 * branch.
	 */
	private final ActionSettings subtreeFlag;
	final CommandQueue commandQueue;
	final DialogParent settings;
	@NotNull
	final RepoView context;

	/**
	 * For a commit outside the main history, the action is not run directly; it is wrapped in
	 * SubtreeCheckoutAction and handed to the confirm dialog.
	 */
	public static void confirmSubtreeCheckout(@NotNull BranchStatus status, @NotNull DialogParent dialogParent, @NotNull Runnable action) {
		if (status.isInMainHistory()) {
			action.run();
		} else {
			// The subtree path may be null, in which case the question is shown without a path.
			RepoPath subtreePath = status.getSubtreePath(false);
			String subtreeText;
			if (subtreePath != null) {
				subtreeText = "Do you really want to checkout subtree '" + subtreePath.getNativePath() + "'?";
			} else {
				subtreeText = "Do you really want to checkout a subtree?";
			}

			String text = "A subtree will usually not be checked out because it is not directly related to your repository history "
					+ "and will turn your working tree all over.";
			ConfirmDialog dlg = new ConfirmDialog("sgCheckoutSubtree", BranchLabels.getCheckOutLabel(),
					subtreeText, text, "Checkout Anyway", true, dialogParent);
			dlg.open(new SubtreeCheckoutAction(action));
		}

	}

	public CheckoutCommands(ActionSettings subtreeFlag, RepoView repoContext) {
		this.subtreeFlag = subtreeFlag;
		this.repo = repoContext.getCommits();
		this.commandQueue = repoContext.getFileTree();
		this.settings = repoContext.getDialogParent();
		this.context = repoContext;
	}

	public void checkoutSubtree(LogGraphCommit status, RepoRoot repoContext, @Nullable PostCheckoutHook hook) {
		confirmSubtreeCheckout(status.getBranchStatus(), this.settings, () -> {
			// The consumer is built before resolution starts, so whatever target the resolution
			// delivers is submitted as a "Check Out" task.
			Consumer consumer = CheckoutTarget.createConsumer(repoContext, this.commandQueue, this.context.getStashes(), this.context, this.subtreeFlag, hook, this.context.getDialogParent());
			CheckoutTarget.checkoutStatus(status, repoContext, this.commandQueue, consumer);
		});
	}

	public void checkoutTag(CommitId commitId, @NotNull BranchStatus subtreePath, RootedRepository repository, @Nullable PostCheckoutHook hook) {
		// A tag is always resolved through checkoutCommit, so the dialog offers the refs that
		// point at the tag's commit.
		confirmSubtreeCheckout(subtreePath, this.settings, () -> CheckoutTarget.checkoutCommit(commitId, repository, this.commandQueue, (Consumer<CheckoutTarget>) (target) -> {
			this.commandQueue.submit(new CheckoutTargetCommand(repository, target, this.context.getStashes(), this.context, this.settings, hook), CheckoutTargetCommand.createTaskName("Checkout Tag", this.subtreeFlag));
		}));
	}

	public void checkoutBranch(GitRef name, boolean dontRemoveTrackingFrom, @NotNull BranchStatus subtreeStatus, RootedRepository repository, @Nullable PostCheckoutHook hook) {
		confirmSubtreeCheckout(subtreeStatus, this.settings, () -> this.checkoutBranchInternal(name, dontRemoveTrackingFrom, repository, hook));
	}

	private void checkoutBranchInternal(GitRef refName, boolean mergeTracked, RootedRepository repository, @Nullable PostCheckoutHook hook) {
		// Refs for which isRemoteOrBranch(true) holds go through target resolution. Local branches
		// with merging requested ask about fast-forwarding. Every other ref just asks for
		// confirmation.
		if (refName.isRemoteOrBranch(true)) {
			CheckoutTarget.checkoutBranch(refName, repository, this.commandQueue, CheckoutTarget.createConsumer(repository, this.commandQueue, this.context.getStashes(), this.context, this.subtreeFlag, hook, this.settings));
		} else if (refName.isBranch() && mergeTracked) {
			// The preselected answer comes from the stored preference, so the dialog proposes the
			// user's previous choice (false the first time).
			ConfirmDialog fastForwardDialog = new ConfirmDialog("sgCheckoutFastForwardMerge", BranchLabels.getCheckOutLabel(), "Do you want to fast-forward-merge remote changes after checking out '" + refName.getNameWithoutRemote() + "'?", "Fast-forward-merging automatically moves the branch forward to the tracked remote branch.", "Fast-Forward-Merge", "Just Checkout", this.repo.getBoolean("git.switchBranch.fastForward", false), false, this.settings);
			fastForwardDialog.open(new FastForwardMergeAction(this, repository, refName, hook));
		} else {
			ConfirmDialog.confirm("sgCheckoutLocalBranchConfirm", BranchLabels.getCheckOutLabel(), "Do you want to checkout the branch '" + refName.getNameWithoutRemote() + "'?", "This will make '" + refName.getNameWithoutRemote() + "' your current branch.", "Checkout", this.subtreeFlag, "git.switchBranch.confirmation", this.settings, () -> {
				// Checks out the ref itself: no new branch is created, and the target is not
				// marked detached.
				CheckoutTarget target = CheckoutTarget.create(refName, (GitRef)null, false, false);
				this.commandQueue.submit(new CheckoutTargetCommand(repository, target, this.context.getStashes(), this.context, this.settings, hook), CheckoutTargetCommand.createTaskName("Check Out Branch", this.subtreeFlag));
			});
		}

	}


}
