/*
 * Task whose execution simply runs the action it was given; the owner reference is only stored.
 */
package norterex;

class AmendConfirmedTask extends Task {
	final Runnable action;
	final CommitAmendChecker owner;

	AmendConfirmedTask ( final CommitAmendChecker owner, final Runnable action ) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	protected void execute() {
		action.run();
	}
}
