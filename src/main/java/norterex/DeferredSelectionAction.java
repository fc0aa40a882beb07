package norterex;

import java.util.function.Supplier;

/**
 * Action bound to a key that picks among three actions by the current selection.
 */
class DeferredSelectionAction extends ActionBase {
	final Supplier selectionSupplier;
	final ActionMap actionMap;
	final Action primaryKey;
	final Action secondaryKey;
	final Action tertiaryKey;
	final BranchViewBase owner;

	DeferredSelectionAction(BranchViewBase owner, Supplier selectionSupplier, ActionMap actionMap, Action primaryKey, Action secondaryKey, Action tertiaryKey) {
		this.owner = owner;
		this.selectionSupplier = selectionSupplier;
		this.actionMap = actionMap;
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
		this.tertiaryKey = tertiaryKey;
		setKeyBinding(KeystrokeBinding.of(0, KeyModifiers.DEFAULT));
	}

	protected @Override void execute() {
		BranchSelectionState result = (BranchSelectionState)selectionSupplier.get();
		// With a stash selected only the primary action runs.
		if (result.getHeadTarget() != null) {
			actionMap.getAction(primaryKey).run();
			return;
		} else if (result.getSecondaryTarget() != null) {
			// The secondary action (a selected remote) is followed by the tertiary one, which finds no
			// branch then; without a stash or a remote only the tertiary runs.
			actionMap.getAction(secondaryKey).run();
		}

		actionMap.getAction(tertiaryKey).run();
	}
}
