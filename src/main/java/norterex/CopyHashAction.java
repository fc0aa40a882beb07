/*
 * Clipboard action enabled when a revision is selected; it copies the selected changeset's author
 * string.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class CopyHashAction extends CopyTextAction {
	CopyHashAction(final ViewState context, final Display display) {
		super(context, display);
	}

	protected boolean hasRevision(final @NotNull ViewState viewState) {
		return viewState.getSelectedRevision() != null;
	}

	@Override
	protected String getCopyText(final @NotNull ViewState viewState) {
		// requireNonNull relies on accepts having seen a selected revision.
		final HgChangeset entry = Assertions.requireNonNull(viewState.getSelectedRevision());
		return entry.getAuthor();
	}

	@Override
	protected boolean accepts(final @NotNull GenericNode node) {
		return hasRevision((ViewState)node);
	}
}
