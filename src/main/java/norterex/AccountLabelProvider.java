/*
 * Supplies the Name column text in the accounts table by casting each row to RemoteConfigurable
 * and showing its name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AccountLabelProvider extends LabelProvider {

	final HostingProvidersPage owner;

	AccountLabelProvider(HostingProvidersPage owner, String id) {
		super(id);
		this.owner = owner;
	}

	public String getLabel(@NotNull RemoteConfigurable account) {
		return account.getName();
	}

	@Override
	public String getText(@NotNull Object element) {
		return getLabel((RemoteConfigurable) element);
	}
}
