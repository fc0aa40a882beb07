/*
 * Prepares a modify or split of an earlier commit by moving the working state back to that commit
 * while keeping HEAD at its current tip. It requires a clean working tree and saves HEAD in a
 * temporary branch. It then resets to the commit in KEEP mode, soft-resets back to the saved
 * branch, deletes that branch and reports the source as changed.
 */
package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ModifySplitOperation extends SplitOperationBase implements ResultFactory {
	private final CommitId commit;

	public ModifySplitOperation(FileNode node, CommitId commit) {
		super(node);
		this.commit = commit;
	}

	@Override
	public OperationResult createResult(@NotNull SetDescriptor descriptor) {
		return new FlaggedContext(false, descriptor);
	}

	@Override
	@Nullable
	protected Result modifySplit(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
	                             @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
		CommandListener helper = output.getMode();
		// The check runs before any ref changes, so a dirty tree fails without leaving a temporary
		// branch behind.
		if (!environment.newGitStatusCommand().isWorkTreeClean(false, SubmoduleIgnore.ALL)) {
			throw new OperationFailedException("The working tree has local changes.");
		}

		// Remember the current HEAD in a temporary branch, move back to the commit, then soft-reset to the saved HEAD.
		String temp = "temp-norterex-modify-split-" + (new SimpleDateFormat("yyMMdd-HHmmss")).format(new Date());
		// The name ends in a yyMMdd-HHmmss timestamp, so two runs started within the same second
		// would try to create the same branch name.
		environment.newBranchCreateCommand().create(GitRef.branch(temp), null, false, helper);
		environment.newResetCommand().checkoutPaths(false, helper, new CommitIdView(this.commit), ResetMode.KEEP,
				Progress.subProgress(options, 1L, 10L));
		// This soft reset only needs the saved branch to exist, so the branch must be deleted
		// after it, never before.
		environment.newResetCommand().checkoutPaths(false, helper, GitRef.of(temp), ResetMode.SOFT, Progress.subProgress(options, 5L, 10L));
		environment.newBranchDeleteCommand().delete(GitRef.branch(temp), helper);
		listener.notifyChanged(source, ChangeKind.CHANGED, false);
		// There is no follow-up result; callers see only the change notification.
		return null;
	}
}
