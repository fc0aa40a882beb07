/*
 * Runs the parent task's onSuccess action after the base execute step has finished.
 */
package norterex;

class CompletionCallback extends AbstractTask {
	final AuthenticateTask parent;

	CompletionCallback(AuthenticateTask parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void execute() {
		super.execute();
		parent.onSuccess.run();
	}
}
