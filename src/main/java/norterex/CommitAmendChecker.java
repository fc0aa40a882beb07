/*
 * Gathers a reason to refuse an amend from three separate checks: published state in the
 * background, working-tree state, and commit targets. It also records whether the commit being
 * amended is already pushed but allowed to be rewritten. Callers read getBlockReason, where null
 * means no check objected. confirmAmend then either runs the amend directly or, for a permitted
 * pushed commit, runs it only through a confirmation dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitAmendChecker {
	/**
	 * Null until a check objects; checkAmendAllowed and checkRepositoryState overwrite it, while
	 * checkCommitTargets only fills it when still null.
	 */
	private String blockReason;
	/**
	 * Set only when the commit is published and the action check permits rewriting; it switches
	 * confirmAmend to the dialog path.
	 */
	private boolean pushedCommitAllowed;

	public void checkAmendAllowed ( @NotNull final RepositoryClientEnvironment clientEnvironment, @NotNull final ActionEnabledCheck handlerManager, @NotNull final ProgressMonitor progressSplitter ) throws GitException {
		ResourceManager.assertBackgroundThread();

		// Three-way result: null leads to the first-commit refusal, true to the pushed-commit
		// handling, and false leaves both fields untouched.
		final Boolean published = TrackingStatus.trackingEnabled ( clientEnvironment, progressSplitter );

		if ( published == null ) {
			blockReason = "Can't amend first commit.";
		} else if ( published ) {
			if ( handlerManager.canRunAction() ) {
				pushedCommitAllowed = true;
			} else {
				blockReason = "Can't modify an already pushed commit. If you know what you are doing and want to enable it, select the option '" + PushTexts.getAllowRewriteLabel() + "' in the preferences.";
			}
		}
	}

	public void checkRepositoryState ( final WorkingTreeState state ) {
		if ( state == WorkingTreeState.CHERRY_PICKING || state == WorkingTreeState.REVERTING ) {
			blockReason = "Can't amend in cherry-picking or reverting state.";
		}
	}

	public void checkCommitTargets ( @Nullable final FileNode fileNode, final int lastEdited, final boolean beforeLimit ) {
		// An earlier reason takes precedence, so this check never replaces one.
		if ( blockReason != null ) {
			return;
		}

		if ( fileNode != null ) {
			final RefState fileState = fileNode.getRefState();
			if ( fileState != null && !fileState.hasNoRevision() ) {
				blockReason = "Can't amend already pushed SVN commit.";
			}
		} else if ( lastEdited > 1 ) {
			blockReason = "Can't amend when committing to multiple repositories.";
		} else if ( lastEdited == 0 && beforeLimit ) {
			blockReason = "Can't amend a merge commit.";
		}
	}

	@Nullable
	public String getBlockReason() {
		return blockReason;
	}

	public void confirmAmend ( final String title, @NotNull final DialogParent parent, final Runnable beforeAmend ) {
		ResourceManager.assertUiThread();
		// Unpublished commits skip the dialog entirely.
		if ( !pushedCommitAllowed ) {
			beforeAmend.run();
		} else {
			new ConfirmDialog ( "sgCommitAmendAlreadyPushedCommit", title, "Do you want to amend an already pushed commit?", "If you amend a pushed commit, you will need to force-push it later. This might overwrite other users' changes.", "Amend", true, parent ).open ( new AmendConfirmedTask ( this, beforeAmend ) );
		}
	}
}
