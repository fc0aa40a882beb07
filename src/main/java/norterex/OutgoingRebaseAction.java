/*
 * Offers a rebase of the HEAD branch in the model's primary list for the single selected
 * repository: accepts checks that it applies, and perform hands HEAD and that repository to
 * RebaseUtil with the "git.rebase" task options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class OutgoingRebaseAction extends AbstractBranchPanelAction {
	private final ConfigManager selection;
	private final RepoView context;

	public OutgoingRebaseAction(@NotNull BranchPanelModel model, @NotNull ConfigManager selection, @NotNull RepoView context) {
		super(model, context);
		this.selection = selection;
		this.context = context;
		this.init();
	}

	protected boolean isRebasable(@NotNull BranchPanelModel model) {
		if (model.getSingleSelection() == null) {
			return false;
		} else {
			GitBranchNode head = model.getPrimaryBranches().getHead();
			if (head == null) {
				return false;
			} else {
				// With a single selection and a HEAD, the answer is whatever needsResolution says
				// about HEAD.
				return MergeJournalHandler.needsResolution(head);
			}
		}
	}

	protected void performRebase(@NotNull BranchPanelModel model) {
		ModelNode node = Assertions.requireNonNull(model.getSingleSelection());
		GitBranchNode head = model.getPrimaryBranches().getHead();
		// HEAD is read again here, so without one nothing runs.
		if (head != null) {
			RebaseUtil.rebaseSelection(head, node, this.selection, this.context,
					TaskOptions.forKey("git.rebase", this.context.getBranches()));
		}
	}

	@Override
	protected boolean accepts(@NotNull GenericNode node) {
		// The node must be a BranchPanelModel, or the cast throws ClassCastException.
		return this.isRebasable((BranchPanelModel) node);
	}

	@Override
	protected void perform(@NotNull Object model) {
		this.performRebase((BranchPanelModel) model);
	}
}
