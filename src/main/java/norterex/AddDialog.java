package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Runs an interactive dialog for choosing the files to add.
 */
final class AddDialog
	extends SettingsDialog
	implements ObjectChangeListener
{
	/**
	 * The message shown while nothing is selected.
	 */
	private final String label;

	/**
	 * The change list with entries we can potentially add.
	 */
	private final CommitEntryList addResult;

	/**
	 * The model that manages the list of all change files
	 * together with their corresponding check marks.
	 */
	private final SelectableChangeTable selectionModel;

	/**
	 * The selection chosen finally.
	 */
	private AddSelection selection;

	/**
	 * Construct a new dialog for the given list of files.
	 *
	 * @param title       The dialog title.
	 * @param description The dialog description.
	 * @param statement   The message shown while nothing is selected.
	 * @param label       The text of the OK-button.
	 * @param ui          The UI context.
	 * @param addResult   The files that can be added.
	 * @param image       The dialog image.
	 * @param parent      The parent for the dialog.
	 */
	public AddDialog(@NotNull String title,
								  @NotNull String description,
								  @NotNull String statement,
								  @NotNull String label,
								  @NotNull UiContext ui,
								  @NotNull CommitEntryList addResult,
								  @NotNull Image image,
								  @NotNull DialogParent parent) {
		super(SWT.DIALOG_TRIM | SWT.RESIZE, "shAdd",
			  description,
			  statement,
			  image,
			  parent);

		// The label field holds the statement text, shown while nothing is selected; the label
		// parameter becomes the OK-button text.
		this.label = statement;
		this.addResult = addResult;
		selectionModel = new SelectableChangeTable(RepositoryIconProvider.INSTANCE);
		selectionModel.setChangeListener(this);

		setTitle(title);

		// The OK-button text must be set before initDialog builds and sizes the dialog.
		getOkButton().setText(label);

		initDialog("hg.add",
				   490, 360,
				   ui);
	}

	/**
	 * Update the dialog message based on the selection.
	 */
	public void applySelection(SelectableChangeTable selectionModel) {
		// Passing null clears the message once at least one file is checked.
		setLabel(selectionModel.isSelectionEmpty() ? label : null);
	}

	/**
	 * Create the dialog body.
	 *
	 * @see norterex.SettingsDialog#createBody
	 */
	@Override
	@NotNull
	protected Control createBody(@NotNull Composite parent) {
		Control control = selectionModel.createControl(200, 300, parent);
		// The filter is applied only after the control exists, since the table needs its widget to
		// display entries.
		selectionModel.applyFilter(addResult, FilterMode.ALL);
		return control;
	}

	/* (non-Javadoc)
		 * @see norterex.SettingsDialog#onClose()
		 */
	@Override
	protected void onClose() {
		// The selection is captured on close so getSelection still works afterwards; before
		// closing it returns null.
		selection = selectionModel.getAddSelection();
		super.onClose();
	}

	/**
	 * Hands out the current state of file selection.
	 */
	public AddSelection getSelection() {
		return selection;
	}

	/* (non-Javadoc)
	 * @see norterex.ObjectChangeListener#notifyChanged(java.lang.Object)
	 */
	@Override
	public void notifyChanged(Object object) {
		SelectableChangeTable tree = (SelectableChangeTable)object;
		applySelection(tree);
	}
}
