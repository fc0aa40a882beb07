/*
 * Runs the view's showChanges action, unless condition.dispatch returns true.
 */
package norterex;

class ShowChangesAction extends ActionBase {
	final ConflictHandler condition;
	final ActionRegistrar view;
	final Labels owner;

	ShowChangesAction(Labels owner, ConflictHandler condition, ActionRegistrar view) {
		this.owner = owner;
		this.condition = condition;
		this.view = view;
	}

	@Override
	protected void runAction() {
		// A true result from dispatch means it dealt with the request, so showChanges is skipped.
		if (!condition.dispatch()) {
			view.getActionMap().get(CommandIds.showChanges).execute();
		}

	}
}
