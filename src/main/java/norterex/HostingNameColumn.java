/*
 * Label column showing each row's label; getText casts its argument to RepositoryInfo, so any
 * other row type throws ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HostingNameColumn extends LabelProvider {
	final AbstractHostingProvider provider;

	HostingNameColumn(AbstractHostingProvider provider, String name) {
		super(name);
		this.provider = provider;
	}

	public String extractName(@NotNull RepositoryInfo row) {
		return row.getLabel();
	}

	@Override
	public String getText(@NotNull Object object) {
		return extractName((RepositoryInfo) object);
	}
}
