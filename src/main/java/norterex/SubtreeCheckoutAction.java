/*
 * Adapts a Runnable to a Task, so the subtree confirm dialog can run it.
 */
package norterex;

class SubtreeCheckoutAction extends Task {
	final Runnable action;

	SubtreeCheckoutAction(Runnable action) {
		this.action = action;
	}

	@Override
	protected void run() {
		this.action.run();
	}
}
