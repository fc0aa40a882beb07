/*
 * Static helpers that check, describe and start rebase work for a repository view. Rebases onto a
 * branch or commit go through startRebaseTask: a background task detects a rebase of HEAD onto
 * itself, and otherwise the task shows a confirmation dialog whose listener carries on.
 * Interactive and modify/split rebases are enqueued directly as operations. Every method that
 * starts a rebase first asks RebaseActionChecks and does nothing when that reports the action as
 * disabled.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseUtil {
	/**
	 * Returns null when the rebase is allowed, otherwise a message for the user. Any collected
	 * commit with more than one parent is rejected as a merge commit.
	 */
	@Nullable
	public static String checkRebaseAllowed(@NotNull GitRef branch, @NotNull GitRef target, @NotNull RepositoryClientEnvironment environment,
	                                        @Nullable ActivityCheck activityCheck, @NotNull ProgressMonitor monitor) throws GitException {
		LocalGitRepository repository = environment.getRepositoryHandle();
		RevisionGraphWalker walker = RevisionGraphWalker.forContext(repository);
		List commits = new ArrayList();
		walker.addSource(repository.resolveCommit(branch));
		walker.addTarget(repository.resolveCommit(target));
		walker.collect(commits, null, null, monitor);

		for (CommitId commitId : (List<CommitId>) commits) {
			if (repository.getCommit(commitId).getParents().size() > 1) {
				return "'" + branch.getBranchName() + "' contains a merge commit which can't be rebased.";
			}
		}

		// The tracking check applies only when an activity check is given and refuses to run. With
		// a tracked ref T, the rebase is allowed if T is an ancestor of the target, or if the
		// target is an ancestor of T. Only when neither holds is the force-push message returned.
		// A branch with no config entry or no tracked ref is allowed.
		if (activityCheck != null && !activityCheck.canRunAction()) {
			RepositoryConfig config = RepositoryConfig.loadFromRepository(repository, environment.getConnection());
			RefInfo entry = config.findEntry(branch);
			GitRef tracked = entry != null ? entry.getSymbolicRef() : null;
			if (tracked != null) {
				if (RevisionGraphWalker.isAncestor(tracked, target, repository, monitor)) {
					return null;
				}

				if (!RevisionGraphWalker.isAncestor(target, tracked, repository, monitor)) {
					return "'"
							+ branch.getBranchName()
							+ "' is tracking a remote branch.\nAfter rebasing, commits would need to be force-pushed.\nIf you actually want to do that, select the option '"
							+ PushTexts.getAllowRewriteLabel() + "' in the Preferences.";
				}
			}
		}

		return null;
	}

	public static void rebaseSelection(@NotNull GitBranchNode branch, @NotNull FileNode node, @NotNull ConfigManager config,
	                                   @NotNull RepoView view, @Nullable TaskOptions options) {
		// For the HEAD branch, its tracked ref becomes the revision. If HEAD tracks nothing, the
		// call returns silently without starting a task.
		GitRef rev = branch.getRef();
		if (branch.isHead()) {
			GitRef tracked = branch.getTrackedRef();
			if (tracked == null) {
				return;
			}

			rev = tracked;
		}

		startRebaseTask(rev, node, config, view, options);
	}

	public static void rebaseCommit(@NotNull CommitId commit, @NotNull FileNode node, @NotNull ConfigManager config,
	                                @NotNull RepoView view, @Nullable TaskOptions options) {
		// A null commit fails here, before any task is started.
		startRebaseTask(new CommitIdView(Assertions.requireNonNull(commit)), node, config, view, options);
	}

	public static void startRebase(CommitId commit, FileNode node, RepoView view, ConfigManager config, @Nullable TaskOptions options) {
		if (!RebaseActionChecks.isDisabled(node, RebaseTexts.getRebaseName(), true, true, view)) {
			// Unlike the other rebase paths, no confirmation dialog is shown; the task name
			// carries the given options and has no success message.
			Operation operation = RebaseOperationFactory.create(node, commit, view, config, view, view.getRunContext());
			TaskName taskName = new TaskName("Rebase Interactive");
			taskName.setOptions(options);
			taskName.setSuccessMessage(null);
			view.getFileTree().enqueue(operation, taskName);
		}
	}

	public static void modifyPreviousCommit(CommitId commit, boolean firstCommit, FileNode node, RepoView view) {
		if (!RebaseActionChecks.isDisabled(node, RebaseTexts.getModifySplitName(), true, true, view)) {
			Operation operation = RebaseOperationFactory.createModifySplit(node, commit, firstCommit, view, view);
			TaskName taskName = new TaskName(RebaseTexts.getModifySplitName());
			// The success message tells the user what to do next, and it differs when the first
			// commit is the one being modified.
			if (firstCommit) {
				taskName.setSuccessMessage("Unstage unwanted changes for the 1st commit, and commit.");
			} else {
				taskName.setSuccessMessage("Modify the previous commit and commit.");
			}

			view.getFileTree().enqueue(operation, taskName);
		}
	}

	/**
	 * Example: a head named main gives "Rebase HEAD (main) to", while a null head or one named
	 * HEAD gives "Rebase HEAD to".
	 */
	private static String describeRebase(@Nullable GitRef head) {
		StringBuilder builder = new StringBuilder();
		builder.append("Rebase HEAD");
		if (head != null) {
			String name = head.getNameWithoutRemote();
			if (!"HEAD".equals(name)) {
				builder.append(" (");
				builder.append(name);
				builder.append(')');
			}
		}

		builder.append(" to");
		return builder.toString();
	}

	public static boolean hasSelection(BranchSelection selection) {
		return selection.getBranch() != null;
	}

	/**
	 * Returns false only for an invalid selection, or when the node's branch state ignores the
	 * selected branch's ref. A missing branch, missing node or missing branch state all count as
	 * rebasable.
	 */
	public static boolean canRebase(BranchSelection selection, @Nullable FileNode node) {
		if (!selection.isValid()) {
			return false;
		} else {
			GitBranchNode branch = selection.getBranch();
			if (branch != null) {
				if (node == null) {
					return true;
				} else {
					BranchState branchState = node.getBranchState();
					return branchState == null || !branchState.isIgnored(branch.getRef());
				}
			} else {
				return true;
			}
		}
	}

	private static void startRebaseTask(@NotNull GitRevision revision, @NotNull FileNode node, @NotNull ConfigManager config,
	                                    @NotNull RepoView view, @Nullable TaskOptions options) {
		if (!RebaseActionChecks.isDisabled(node, RebaseTexts.getRebaseName(), true, true, view)) {
			view.getFileTree().runTask((factory, commitOptions, monitor, parent) -> {
				try (RepositoryClientEnvironment environment = ((ClientEnvironmentFactory) factory).createClientEnvironment(node)) {
					LocalGitRepository repository = environment.getRepositoryHandle();
					// HEAD and the revision are resolved to commits and compared. When they are
					// equal, an information dialog replaces the confirmation. The environment is
					// closed by try-with-resources before either result is returned.
					if (Objects.equals(repository.requireHead(), repository.resolveCommit(revision))) {
						return noticeParent -> Dialogs.show("sgRebaseNoop", Icons.getInfo(),
								"There is nothing to rebase.",
								"Rebasing a commit onto itself is technically allowed by Git but it's a no-op and will not give a new commit nor any other meaningful changes.",
								false, noticeParent);
					}
				}

				return confirmParent -> {
					// The dialog key combines a fixed prefix with the target id, so each
					// head/revision combination gets its own confirmation key. The listener
					// receives everything needed to start the rebase once the user answers.
					TargetSet target = describeTarget(node.getHeadRef(), revision);
					new ConfirmDialog("sgRebaseHeadToCommitConfirm" + (String) target.first, "Rebase HEAD to Selected Commit",
							(String) target.second, (String) target.third, "Rebase HEAD to", "Rebase Interactively", true, false,
							confirmParent)
							.open(new RebaseConfirmListener(revision, node, view, confirmParent, options, config));
				};
			});
		}

	}

	/**
	 * Example: head feature with a GitRef revision main gives the id "Br", the question "Do you
	 * want to rebase 'feature' to 'main'?" and details ending "branch 'feature' (HEAD) to 'main'."
	 * A null head with a non-ref revision gives "Hc" and "rebase HEAD onto the selected commit?".
	 */
	private static TargetSet describeTarget(@Nullable GitRef head, @NotNull GitRevision revision) {
		// The id suffix tells apart a branch ("B") or detached HEAD ("H") rebased onto a ref ("r") or a commit ("c").
		StringBuilder id = new StringBuilder();
		StringBuilder question = new StringBuilder();
		question.append("Do you want to rebase ");
		StringBuilder details = new StringBuilder();
		details.append("This will apply all commits from the ");
		if (head != null) {
			id.append("B");
			question.append("'").append(head.getNameWithoutRemote()).append('\'');
			details.append("working tree branch '").append(head.getNameWithoutRemote()).append("' (HEAD)");
		} else {
			id.append("H");
			question.append("HEAD");
			details.append("HEAD");
		}

		if (revision instanceof GitRef) {
			id.append("r");
			question.append(" to '" + ((GitRef) revision).getNameWithoutRemote() + "'");
			details.append(" to '" + ((GitRef) revision).getNameWithoutRemote() + "'");
		} else {
			id.append("c");
			question.append(" onto the selected commit");
			details.append(" onto the selected commit");
		}

		question.append("?");
		details.append(".");
		return new TargetSet(id.toString(), question.toString(), details.toString());
	}
}
