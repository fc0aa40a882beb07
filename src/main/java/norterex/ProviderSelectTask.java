/*
 * Runs when the provider picker finishes and appends the account it produced to the page's list,
 * which marks the accounts as changed. The picker must have a result, or Assertions.notNull fails.
 */
package norterex;

class ProviderSelectTask extends Task {

	final ProviderPicker picker;
	final ConfigurableList model;
	final HostingProvidersPage owner;

	ProviderSelectTask(HostingProvidersPage owner, ProviderPicker picker, ConfigurableList model) {
		this.owner = owner;
		this.picker = picker;
		this.model = model;
	}

	@Override
	protected void execute() {
		RemoteConfigurable remoteConfigurable = Assertions.notNull(picker.getResult());
		model.add(remoteConfigurable);
	}
}
