package norterex;

/**
 * Refreshes the table after the account dialog closes.
 */
class RefreshTask4 extends Task {

	final HostingProvidersPage owner;

	RefreshTask4(HostingProvidersPage owner) {
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.getModel().fireChanged();
	}
}
