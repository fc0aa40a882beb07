/*
 * Action that starts the rebase dialog: performing it schedules a GitRebaseStarter on the repo
 * view's file tree, and the starter opens GitRebaseDialog later. The two factories differ in
 * withFixups, which the starter passes to the dialog as its single-commit flag; only
 * createWithFixups supplies continue, skip and abort actions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitRebaseDialogAction extends RebaseActionBase {
	/**
	 * Supplies the log state from which the starter opens a client environment, and the chooser
	 * context for the dialog.
	 */
	final LogChooserContext repoSource;
	final RebaseContext context;
	final boolean withFixups;

	public static GitRebaseDialogAction create(final @NotNull RepoView repoView,
									   final @NotNull LogChooserContext repoSource,
	                                   final @NotNull RebaseContext context) {
		// No fixups, so the dialog opens in range mode, and no continue, skip or abort actions.
		return new GitRebaseDialogAction(false, repoSource, context, repoView, null, null, null);
	}

	public static GitRebaseDialogAction createWithFixups(final @NotNull RepoView repoView,
												 final @NotNull LogChooserContext repoSource,
												 final @NotNull RebaseContext context,
										  @NotNull ActionBase continueAction,
	                                     @NotNull ActionBase skipAction,
	                                     @NotNull ActionBase abortAction) {
		return new GitRebaseDialogAction(true, repoSource, context, repoView, continueAction, skipAction, abortAction);
	}

	private GitRebaseDialogAction(boolean withFixups,
						  final @NotNull LogChooserContext repoSource,
						  final @NotNull RebaseContext context,
	                      RepoView repoView,
	                      @Nullable ActionBase continueAction,
	                      @Nullable ActionBase skipAction,
	                      @Nullable ActionBase abortAction) {
		super(withFixups, repoView, continueAction, skipAction, abortAction);
		// Kept here as well as in the base class because GitRebaseStarter reads it directly.
		this.withFixups = withFixups;
		this.repoSource = repoSource;
		this.context = context;
	}

	/**
	 * Always true, so this action never rejects an action context.
	 */
	protected boolean canPerformOn(final @NotNull ActionContext model) {
		return true;
	}

	protected void performOn(final @NotNull FileNode rep,
	                         final @NotNull ActionContext model) {
		// The file tree both runs the starter and is handed to it, and the starter passes it on to
		// the RebaseRunner.
		final FileTree taskQueue = repoView.getFileTree();

		taskQueue.schedule(new GitRebaseStarter(this, rep, taskQueue));
	}

	@Override
	protected boolean isApplicable(@NotNull ActionContext actionContext) {
		// Delegates to canPerformOn, so the action applies to every context.
		return canPerformOn(actionContext);
	}

	@Override
	protected void apply(@NotNull FileNode rep, @NotNull ActionContext actionContext) {
		performOn(rep, actionContext);
	}
}
