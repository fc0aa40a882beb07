/*
 * Base for application-modal error dialogs that carry an options check box and a Force Exit
 * action. Button presses reach the superclass only while the check box is selected, and hideDialog
 * clears it outside headless mode. The Force Exit button, added through createForceExitButton,
 * releases resources and ends the process.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

/**
 * Dialog displayed when an error has been encountered which the user might want to report.
 */
public abstract class InternalErrorDialog extends DialogLayout {
	protected final ButtonAction optionsCheck;

	private final ActionBase forceExitAction;

	protected InternalErrorDialog(final int flags, @NotNull final String title, final boolean optionsCheck,
			final DialogParent parent) {
		super(flags | SWT.APPLICATION_MODAL, title, parent);

		setTitle("Internal Error");

		this.optionsCheck = new ButtonAction(this, Messages.getOptionsLabel(), -1);
		final ButtonAction optionsCheck1 = this.optionsCheck;
		optionsCheck1.setSelected(optionsCheck);

		forceExitAction = new ForceExitAction(this, "Force Exit");
	}

	@Override
	protected void buttonPressed(final int event) {
		if (!optionsCheck.isSelected()) {
			return;
		}

		super.buttonPressed(event);
	}

	public void hideDialog() {
		if (Environment.headless) {
			return;
		}

		optionsCheck.setSelected(false);
	}

	protected Button createForceExitButton(final ButtonBar buttonBar) {
		return buttonBar.addButton(forceExitAction, ButtonKind.AFFIRMATION_DANGEROUS);
	}

	protected void forceExit() {
		// Resources are released before System.exit(1), which does not return and ends the process
		// with status 1.
		ResourceManager.releaseResources();
		System.exit(1);
	}
}
