/*
 * Button action that disables itself, then asks its owning error dialog to force the exit.
 */
package norterex;

class ForceExitAction extends ActionBase {
	final InternalErrorDialog owner;

	ForceExitAction(final InternalErrorDialog owner, final String title) {
		super(title);
		this.owner = owner;
	}

	@Override
	protected void run() {
		setEnabled(false);
		owner.forceExit();
	}
}
