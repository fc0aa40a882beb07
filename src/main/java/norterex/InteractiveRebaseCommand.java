/*
 * Rebase action labelled "Rebase Interactive" that hands both its enabled check and its execution
 * to an InteractiveRebaseHelper built from the view and the config; the rebase context supplies
 * only its options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class InteractiveRebaseCommand extends RebaseActionBase {
	private final InteractiveRebaseHelper interactiveRebase;

	public InteractiveRebaseCommand(@NotNull BranchPanelModel model, @NotNull RepoView view, @NotNull ConfigManager config,
	                                @NotNull RebaseContext rebaseContext) {
		super("Rebase Interactive", model, view, rebaseContext.getOptions());
		this.interactiveRebase = new InteractiveRebaseHelper(view, config);
	}

	@Override
	protected boolean isRebaseEnabled(@NotNull ActionTarget target) {
		return this.interactiveRebase.hasRebaseTarget(target);
	}

	@Override
	protected void performRebase(@NotNull ActionTarget target) {
		this.interactiveRebase.startInteractiveRebase(target);
	}
}
