/*
 * A task that, when it runs, tells the owning hosting providers page's model that its contents
 * changed.
 */
package norterex;

class AccountTableRefreshTask extends Task {

	final HostingProvidersPage owner;

	AccountTableRefreshTask(HostingProvidersPage owner) {
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.getModel().fireChanged();
	}
}
