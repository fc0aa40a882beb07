/*
 * Base for history actions that copy text about the current view state to the clipboard.
 * Subclasses supply the text, and perform hands it to Composites together with the display given
 * at construction.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

abstract class CopyTextAction extends HistoryAction {
	protected abstract String getCopyText(final ViewState viewState);

	public static ActionBase hashCopier(final ViewState context, final Display display) {
		return new CopyHashAction(context, display);
	}

	public static ActionBase branchCopier(final ViewState context, final Display display) {
		return new CopyBranchAction(context, display);
	}

	private final Display display;

	CopyTextAction(@NotNull ViewState context, final Display display) {
		super(context);
		this.display = display;
		initialize();
	}

	protected final void copyToClipboard(final @NotNull ViewState viewState) {
		// getCopyText is called when the action runs, so the text reflects the selection at that
		// moment.
		Composites.copyToClipboard(getCopyText(viewState), display);
	}

	@Override
	protected void perform(final @NotNull Object viewState) {
		copyToClipboard((ViewState)viewState);
	}
}
