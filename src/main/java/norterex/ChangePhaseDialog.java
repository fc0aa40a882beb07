/*
 * Dialog with three grouped choices for a commit's phase, starting on the phase it was built with.
 * Choosing a non-public phase for a commit that was public shows a warning while editing. On OK it
 * then asks for confirmation through a second dialog, whose task stores the choice and calls
 * okPressed again. The field phase holds the starting phase until OK and the chosen one after,
 * which getPhase returns.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class ChangePhaseDialog extends AbstractDialog implements CheckingEditor {
	private ChoiceEditor    publicButton;
	private ChoiceEditor    draftButton;
	private ChoiceEditor    secretButton;
	/**
	 * Package-visible so ApplyPhaseTask can write the confirmed choice before re-entering
	 * okPressed.
	 */
	ChangesetPhase    phase;

	public ChangePhaseDialog(final @NotNull ChangesetPhase phase, final @NotNull DialogParent parent) {
		super(
				SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, // dialog style bits
				"shLogChangePhase",
				"Set phase of commit",
				"Select the name 'phase' for the current commit.",
				parent);

		this.phase = phase;
		setTitle("Change Phase");
	}

	@NotNull
	@Override
	protected Control createDialogArea(final @NotNull Composite parent) {
		final Composite composite = Widgets.createComposite(parent);

		final EditorGroup editorGroup = new EditorGroup();

		publicButton  = new ChoiceEditor("Public (commit is known to other users as well)", editorGroup, composite);
		draftButton   = new ChoiceEditor("Draft (local commit, will be made public on next push)",    editorGroup, composite);
		secretButton  = new ChoiceEditor("Secret (local commit, won't be shared with others)",    editorGroup, composite);

		if (phase == ChangesetPhase.SECRET) {
			secretButton.select();
		} else if (phase == ChangesetPhase.DRAFT) {
			draftButton.select();
		} else {
			// Any phase other than secret or draft must be public; another value fails this
			// assertion.
			Assertions.assertTrue(phase == ChangesetPhase.PUBLIC);
			publicButton.select();
		}

		// Registering all three editors makes checkEditor run on selection changes, keeping the
		// warning current.
		getEditorGroup().registerCheckingEditor(publicButton, this);
		getEditorGroup().registerCheckingEditor(draftButton, this);
		getEditorGroup().registerCheckingEditor(secretButton, this);

		final GridBuilder gridBuilder = GridBuilder.create(composite);

		gridBuilder.begin();

		gridBuilder.gap();
		gridBuilder.newLine();

		gridBuilder.gap();
		gridBuilder.newLine();

		gridBuilder.gap();

		gridBuilder.add(publicButton, 0, 0, 1, 1);
		gridBuilder.add(draftButton, 2, 0, 1, 1);
		gridBuilder.add(secretButton, 4, 0, 1, 1);

		return composite;
	}

	@Override
	public void checkEditor(final @NotNull Editor editor) {
		final ChangesetPhase selectedPhase = selectedPhase();

		// Example: a public commit switched to draft shows the warning; a draft commit switched to
		// secret clears it.
		if (phase == ChangesetPhase.PUBLIC &&
				selectedPhase != ChangesetPhase.PUBLIC) {
			setMessage("Changing a commit from 'public' to '" + selectedPhase.toString() + "' may cause confusion for other users.");
		} else {
			setMessage((String)null);
		}
	}

	@Override
	protected void okPressed() {
		final ChangesetPhase selectedPhase   = selectedPhase();

		// On the second pass from ApplyPhaseTask, phase already holds the non-public choice, so
		// this is false and the dialog closes.
		final boolean        needConfirmation = (phase == ChangesetPhase.PUBLIC && selectedPhase != ChangesetPhase.PUBLIC);
		if (needConfirmation) {
			final ConfirmDialog dialog = new ConfirmDialog(
					"shLogChangePhaseConfirm",
					getTitle(),
					"Do you really want to change the phase of a public commit?",
					"Changing a commit from 'public' to '" + selectedPhase.toString() + "' may cause confusion for other users.",
					"Change",
					true,
					getParent());


			final ApplyPhaseTask nextItem = new ApplyPhaseTask(this, selectedPhase);
			dialog.show(nextItem);

		} else {
			// phase is updated before super.okPressed so getPhase reports the chosen value once
			// the dialog has closed.
			phase = selectedPhase;
			super.okPressed();
		}
	}

	public ChangesetPhase getPhase() {
		return phase;
	}

	private ChangesetPhase selectedPhase() {
		if (publicButton.isSelected()) {
			return ChangesetPhase.PUBLIC;
		}
		if (draftButton.isSelected()) {
			return ChangesetPhase.DRAFT;
		}
		if (secretButton.isSelected()) {
			return ChangesetPhase.SECRET;
		}

		// With no choice selected the current phase is kept, so checkEditor and okPressed see no
		// change.
		return phase;
	}
}
