/*
 * Supplies the text of a table column from a RepositoryInfo row, using the row's domain.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DetailColumn extends LabelProvider {
	final AbstractHostingProvider provider;

	DetailColumn(AbstractHostingProvider provider, String label) {
		super(label);
		this.provider = provider;
	}

	public String extractUserName(@NotNull RepositoryInfo row) {
		return row.getDomain();
	}

	@Override
	public String getText(@NotNull Object object) {
		// Any row that is not a RepositoryInfo makes this cast throw ClassCastException.
		return extractUserName((RepositoryInfo) object);
	}
}
