/*
 * Shows a dialog that lets the user pick whether a named operation that is in progress should
 * continue or be aborted, and records the pick when the dialog closes. createBody builds both
 * choices with their explanations and registers this page as their listener, so each change
 * re-evaluates the OK button. onClose copies the selected state into fields that
 * getContinueEnabled and getAbortEnabled return afterwards. When continuing is not allowed, the
 * continue choice and its text are disabled and abort is preselected instead.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

/**
 * Implements the dialog page that lets the user
 * specify that an operation should continue or be aborted.
 */
public final class ContinueAbortPage
	extends SettingsDialog
	implements EditorListener
{
	private final String operationName;
	private final boolean continueAllowed;
	private ChoiceEditor continueButton;
	private ChoiceEditor abortButton;
	/**
	 * Both flags are set only in onClose, so before the dialog closes both getters return false.
	 */
	private boolean continueEnabled;
	private boolean abortEnabled;

	public ContinueAbortPage(@NotNull String operationName,
							 @NotNull String title,
							 boolean continueAllowed,
							 @NotNull DialogParent parent) {
		super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "shCommandContinueAbort", operationName + " in progress",
			  "You are currently in the middle of a " + operationName + ". Specify how you want to proceed.",
			  parent);
		this.operationName = operationName;
		this.continueAllowed = continueAllowed;
		setTitle(title);
	}

	/* (non-Javadoc)
	 * @see norterex.EditorListener#editorChanged(norterex.Editor)
	 */
	@Override
	public void editorChanged(@NotNull Editor editor) {
		updateOkEnabled();
	}

	@Override
	@NotNull
	protected Control createBody (@NotNull Composite parent) {
		Composite control = Widgets.createComposite(parent);

		EditorGroup group = new EditorGroup();
		continueButton = new ChoiceEditor("Continue " + operationName, group, control);
		abortButton = new ChoiceEditor("Abort " + operationName, group, control);

		Control continueText = FieldFactory.create("Restart the " + operationName +
													   "-operation after having resolved a merge conflict.",
													   ResourceManager.getImages().getInfoIcon(),
													   control);
		Control abortText = FieldFactory.create("Restore the original branch and abort the " + operationName +
													 "-operation. ",
													 ResourceManager.getImages().getInfoIcon(),
													 control);

		// One choice is preselected in either branch, so the dialog never opens with neither
		// selected.
		if(continueAllowed)
			continueButton.select();
		else {
			continueButton.setEnabled(false);
			continueText.setEnabled(false);
			abortButton.select();
		}

		continueButton.addListener(this);
		abortButton.addListener(this);
		// Applies the preselection above to the OK button once; later changes arrive through
		// editorChanged.
		updateOkEnabled();

		GridBuilder builder = GridBuilder.create(control);
		builder.reset();
		builder.setSpacing();
		builder.nextRow();
		builder.expandColumn();
		builder.nextRow();
		builder.fillColumn();
		builder.nextRow();
		builder.expandColumn();
		builder.nextRow();

		builder.add(continueButton, 0, 0, 1, 2);
		builder.add(continueText, 2, 1, 1, 1, true, true, true, false);
		builder.add(abortButton, 4, 0, 1, 2);
		builder.add(abortText, 6, 1, 1, 1, true, true, true, false);

		return control;
	}

	/* (non-Javadoc)
	 * @see norterex.SettingsDialog#onClose()
	 */
	@Override
	protected void onClose() {
		// The choices are read before super.onClose runs; the getters then report these stored
		// values instead of the editors.
		continueEnabled = continueButton.isSelected();
		abortEnabled = abortButton.isSelected();
		super.onClose();
	}

	public boolean getContinueEnabled() {
		return continueEnabled;
	}

	public boolean getAbortEnabled() {
		return abortEnabled;
	}

	/**
	 * Enable the OK-button only while one of the choices is selected.
	 */
	private void updateOkEnabled() {
		getOkButton().setEnabled(continueButton.isSelected() || abortButton.isSelected());
	}
}
