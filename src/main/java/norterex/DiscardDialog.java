/*
 * Dialog that shows the discardable entries of a CommitEntryList in a selectable table and, when
 * its settings are saved, keeps the table's selection for the caller to read.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

/**
 * The discard dialog window, allowing to select the files of which
 * the local changes should be discarded.
 */
final class DiscardDialog extends SettingsDialog implements ObjectChangeListener {
	private final CommitEntryList discardModel;

	private final SelectableChangeTable tableViewer;

	private AddSelection selectedResult;

	public DiscardDialog(CommitEntryList model, UiContext ui, @NotNull DialogParent parent) {
		super(SWT.DIALOG_TRIM | SWT.RESIZE, "shDiscard", "Discard local changes", "Select the files for which changes should be discarded.",
		    HgDefaults.defaultOptions(), parent);
		this.discardModel = model;
		tableViewer = new SelectableChangeTable(RepositoryIconProvider.INSTANCE);
		// The dialog listens to the table, so selection changes reach notifyChanged and update the
		// error message.
		tableViewer.setChangeListener(this);

		setTitle(DiscardTexts.getDiscardTitle());
		getButtons().setOkLabel(DiscardTexts.getDiscardName());
		register("hg.discard", 500, ui);
	}

	public void onSelectionChanged(SelectableChangeTable table) {
		// An empty selection sets an error message; any non-empty one clears it with null.
		setErrorMessage(table.isSelectionEmpty() ? "Select at least one file to revert." : null);
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull Composite composite) {
		Control control;

		control = tableViewer.createControl(200, 400, composite);
		tableViewer.applyFilter(discardModel, FilterMode.DEFAULT);

		return control;
	}

	@Override
	protected void saveSelection() {
		// The selection is taken before the base class saves; getSelectedResult stays null until
		// this has run.
		selectedResult = tableViewer.getAddSelection();
		super.saveSelection();
	}

	public AddSelection getSelectedResult() {
		return selectedResult;
	}

	@Override
	public void notifyChanged(Object o) {
		onSelectionChanged((SelectableChangeTable) o);
	}
}
