/*
 * Entry points that send a merge request either to a subtree merge or to a plain branch merge.
 * Selections, revisions and the commit chooser each pass a permission check first. Non-plain
 * branch status then goes to mergeSubtree, while plain status reaches showMergeChoices or a
 * confirmation dialog. showMergeChoices classifies the target in a background task and offers
 * fast-forward, merge-commit or working-tree choices, and the chosen one is run by startMerge as a
 * MergeBranchJob on the file tree.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
* Merge operations triggered by UI actions, e.g. from
* {@linkplain AbstractRepoAction action handlers} for merging refs.
*/
public final class MergeActions
{
	private final RepoView context;

	/**
	 * A non-null path passes through unchanged. On null it shows an error built from the operation
	 * and returns null so the caller stops; for example, "Merge" gives "Merge is not possible."
	 * and "You can't merge from ...".
	 */
	@Nullable
	public static RepoPath requireSubtree(@Nullable RepoPath result, @NotNull String actionLabel,
		@NotNull String operation, @NotNull DialogParent context)
	{
		if (result != null)
			return result;

		Dialogs.showError("sgOperationNonUniqueSubtree", actionLabel,
			operation + " is not possible.", "You can't " + operation.toLowerCase() + " from " +
			"a history which belongs to multiple subtrees at the same time." , false, context);
		return null;
	}

	public static void mergeSubtree(@NotNull BranchStatus branchStatus, @NotNull GitRevision selectedRevision,
		@NotNull RootedRepository repository, @NotNull FileTree taskRunner,
		@NotNull DialogParent context)
	{
		RepoPath path = requireSubtree(branchStatus.getSubtreePath(true),
			SubtreeTitles.subtreeMergeTitle(), "Merge", context);
		// A null path has already been reported by requireSubtree, so no confirmation is opened.
		if (path == null)
			return;

		String normalizedPath = path.getNativePath();
		ConfirmDialog dialog = new ConfirmDialog("sgSubtreeMergeWithPrefix",
			SubtreeTitles.subtreeMergeTitle(), "Do you want to merge subtree '" + normalizedPath + "'?",
			"Changes from '" + selectedRevision.getShortName() +
			"' will be merged into sub-directory '" + normalizedPath + "'.", SubtreeTitles.mergeTitle(),
			false, context);
		// SubtreeMergeStarter is handed to the dialog as its callback, together with the path and
		// revision it needs.
		dialog.open(new SubtreeMergeStarter(taskRunner, repository, path, selectedRevision));
	}

	/**
	 * Action which will give the user just an info with no action when nothing to merge.
	 */
	@SuppressWarnings("SameReturnValue")
	@NotNull
	public static Result createNoopAction()
	{
		return context -> Dialogs.showInfo("sgMergeNoop", Messages.defaultLabel(),
			"There is nothing to merge.", "Merging a commit into itself is technically allowed by Git but it's a " +
			"no-op and will not give a new commit nor any other meaningful changes.", false, context);
	}

	public MergeActions(@NotNull RepoView context)
	{
		this.context = context;
	}

	public boolean hasExactlyOneSide(BranchSelection selection)
	{
		// Normalizes the selection in place, then returns true only when exactly one of the local
		// and remote nodes is set; both set or neither set gives false.
		selection.normalize();
		return (selection.getLocalNode() == null) != (selection.getRemoteNode() == null);
	}

	public void mergeSelected(@NotNull BranchSelection selection, @NotNull FileNode node)
	{
		if (!AbstractRepoAction.isAllowed(node, Messages.defaultLabel(), context.getDialogParent()))
			return;

		TaskMatcher matcher = branchMergeOptions();
		mergeFromSelection(selection, matcher);
	}

	public void mergeRevision(@NotNull CommitId target, @NotNull GitRef targetRef,
	                          @NotNull BranchStatus status, @NotNull FileNode repository)
	{
		if (!AbstractRepoAction.isAllowed(repository, Messages.defaultLabel(), context.getDialogParent()))
			return;

		TaskMatcher matcher = branchMergeOptions();
		mergeOrConfirm(target, targetRef, status, repository, matcher);
	}

	public void mergeWithConfirm(FileNode repository, CommitId target, GitRevision targetRef,
	                             @NotNull BranchStatus status, @Nullable ProgressOwner resultListener,
	                             @Nullable TaskMatcher matcher)
	{
		if (ActionFilter.isActionAllowed(repository, Messages.defaultLabel(), true, true, context))
			return;

		MergeHelper.run("Merge", resultListener, context.getDialogParent(),
			() -> mergeOrConfirm(target, targetRef, status, repository, matcher));
	}

	public void startMerge(@NotNull GitRevision target, boolean fastForward, boolean commit,
                           RootedRepository repository, @Nullable TaskMatcher matcher)
	{
		// The matcher may be null and is attached to the task name, while the job receives the
		// fastForward and commit flags unchanged.
		context.getFileTree().run(
			new MergeBranchJob(repository, target, fastForward, commit, context),
			new TaskName("Merge").setMatcher(matcher));
	}

	/**
	 * Opens the chooser of the commit to merge into the repository; the merge starts as chosen
	 * there once it is confirmed.
	 */
	public void chooseAndMerge(@NotNull ModelNode repository)
	{
		if (!AbstractRepoAction.isAllowed(repository, Messages.defaultLabel(), context.getDialogParent()))
			return;

		GitMergeDialog dialog = new GitMergeDialog(repository, true, context.getChooserContext(), context.getUiContext(),
			context.getCommits(), context.getDialogParent());
		// Starting is deferred to confirmation, so the revision and both flags are read from the
		// dialog at that moment. No matcher is passed.
		dialog.onConfirm(new Task()
		{
			@Override
			protected void run()
			{
				startMerge(dialog.getSelectedRevision(), dialog.isFastForwardConfirmed(), dialog.isCommitChosen(), repository, null);
			}
		});
	}

	private TaskMatcher branchMergeOptions()
	{
		return TaskMatcher.forKey("git.merge.branch", context.getBranches());
	}

	private void mergeFromSelection(BranchSelection selection, @Nullable TaskMatcher matcher)
	{
		GitBranchNode localBranchNode = selection.getLocalNode();
		GitBranchNode remoteBranchNode = selection.getRemoteNode();
		// When both are set, the local node takes precedence over the remote one.
		GitBranchNode selectedNode = localBranchNode == null ? remoteBranchNode : localBranchNode;
		RootedRepository repository = selection.getRepository();

		if (selectedNode != null)
		{
			BranchStatus options = selectedNode.getOptions();
			// Non-plain branches are merged as subtrees and skip the local and remote handling
			// below.
			if (!options.isPlain())
			{
				mergeSubtree(options, selectedNode.getRef(), repository, context.getFileTree(),
					context.getDialogParent());
				return;
			}
		}

		if (localBranchNode != null)
		{
			CommitId targetctx = localBranchNode.getRefName();
			GitRef targetRef = localBranchNode.getRef();

			// allow to merge from upstream if that is ahead
			CommitId upstreamctx = localBranchNode.getTrackedRefName();
			// For the checked-out branch with an upstream it is behind, the target switches to the
			// upstream. For example, a behindCount of 3 merges the tracked ref, while 0 or null
			// keeps the branch itself.
			if (localBranchNode.isHead() && upstreamctx != null)
			{
				GitRef upstreamRef = localBranchNode.getTrackedRef();
				Integer behindCount = localBranchNode.getBehindCount();

				if (upstreamRef != null && behindCount != null && behindCount > 0)
				{
					targetctx = upstreamctx;
					targetRef = upstreamRef;
				}
			}

			showMergeChoices(targetctx, targetRef, repository, matcher);
		}
		else if (remoteBranchNode != null)
		{
			showMergeChoices(remoteBranchNode.getRefName(), remoteBranchNode.getRef(), repository, matcher);
		}
	}

	private void mergeOrConfirm(CommitId target, GitRevision targetRef, @NotNull BranchStatus status,
                                FileNode repository, @Nullable TaskMatcher matcher)
	{
		// Revisions follow the same subtree rule as selections in mergeFromSelection.
		if (!status.isPlain())
		{
			mergeSubtree(status, targetRef, repository, context.getFileTree(), context.getDialogParent());
			return;
		}

		// When hasBranch is false, no merge-kind choice is offered; a single confirmation hands
		// the merge to MergeConfirmHandler.
		if (!BranchState.hasBranch(repository))
		{
			ConfirmDialog confirmDialog = new ConfirmDialog("sgMergeConfirm", "Merge",
				"Do you want to perform the merge?",
				"The selected revisions(s) will be merged to the working tree.", "Merge",
				false, context.getDialogParent());
			confirmDialog.open(new MergeConfirmHandler(this, targetRef, repository, matcher));
		}
		else
		{
			showMergeChoices(target, targetRef, repository, matcher);
		}
	}

	private void showMergeChoices(CommitId targetCommitId, GitRevision target,
                                  RootedRepository repository, @Nullable TaskMatcher matcher)
	{
		final String targetLabel;

		// The label names the target in the dialog heading: a commit view gives "commit " plus the
		// shortened id, and a ref gives "tag 'x'" or "branch 'x'". Any other revision type throws.
		if (target instanceof CommitIdView)
		{
			targetLabel = "commit " + CommitIdFormat.shorten(((CommitIdView) target).getCommitId());
		}
		else if (target instanceof GitRef)
		{
			targetLabel = (((GitRef) target).isTag() ? "tag" : "branch") + " '" + target.getShortName() + "'";
		}
		else
		{
			throw new WrappedException();
		}

		// Classification runs inside the task with its monitor. The returned result either shows
		// the no-op info or builds the choice dialog for the dialog parent.
		context.getFileTree().runTask((environment, options, monitor, parent) ->
		{
			final MergeKind result = MergeHelper.classify(targetCommitId, repository, context.getConfig(), monitor);
			if (result == MergeKind.noop)
				return createNoopAction();

			return dialogParent ->
			{
				List<String> list = new ArrayList<>();
				String description;
				// Holds the list index of the merge-commit entry: 1 when a fast-forward entry
				// comes before it, otherwise 0.
				int firstNonFastForward;

				if (result == MergeKind.fastForward)
				{
					description = "Fast-forward merge means to just move the current branch (HEAD) forward to" +
						" the selected commit. As an alternative you can create a merge commit or merge" +
						" to the working tree. In the latter case you can review the changes and later" +
						" create a merge or normal (squash) commit later.";

					list.add(Messages.fastForwardLabel());

					firstNonFastForward = 1;
				}
				else
				{
					description = "If there is no conflict, Git can automatically create a merge commit." +
						" Alternatively, you can opt to merge just into the working tree and create" +
						" the merge or normal (squash) commit later.";

					firstNonFastForward = 0;
				}

				list.add(Messages.commitLabel());
				list.add(Messages.workingTreeLabel());

				ChoiceDialog.create("sgMergeHowToMerge", Messages.defaultLabel(), Messages.mergeTarget(targetLabel),
					description, list, 0, dialogParent).onResult((DialogResultHandler) selected ->
				{
					// Negative selections start nothing.
					if (selected < 0)
						return;

					// With fast-forward offered (firstNonFastForward 1), index 0 gives fastForward
					// true and commit false, 1 gives false and true, and 2 gives false and false.
					// Without it (firstNonFastForward 0), index 0 gives false and true, and 1
					// gives false and false.
					startMerge(target,
						selected < firstNonFastForward, selected == firstNonFastForward, repository, matcher);
				});
			};
		});
	}
}
