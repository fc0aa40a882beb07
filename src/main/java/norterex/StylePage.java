/*
 * Builds the wizard page where the main window style is picked: Commits or Working Tree, each
 * shown as a choice with a clickable image and a short list of defaults. A third, disabled
 * Undecided choice in the same group starts selected. Any change to the two real choices, and each
 * showing of the page, sets the wizard options' default view from whether either real choice is
 * selected. Finishing writes whether Commits is selected as the commits view, then runs the
 * finisher.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

final class StylePage extends PageBase {
	private ChoiceEditor commitsOption;
	private ChoiceEditor workingTreeOption;

	public StylePage(@NotNull PageContainer container) {
		super("Style", container);
		if (container == null) {
			throwNullCheck(0);
		}
	}

	@Override
	public String getDescription() {
		return "Decide whether you prefer a Commits (Log History) or Working Tree centric NorteRex main window. You can change this option later in the preferences.";
	}

	@Override
	@NotNull
	public Control createControl(@NotNull Composite parent) {
		if (parent == null) {
			throwNullCheck(1);
		}

		Composite composite = Widgets.createComposite(parent);
		// One listener shared by both real choices; the Undecided choice gets none.
		EditorListener editorListener = editor -> updateDefaultSetting();
		EditorGroup group = new EditorGroup();
		commitsOption = new ChoiceEditor("Commits (Log History)", group, composite);
		workingTreeOption = new ChoiceEditor("Working Tree (NorteRex 19.1 defaults)", group, composite);
		Label logGraphLabel = new Label(composite, SWT.BORDER);
		logGraphLabel.setImage(Icons.getLogGraphIcon());
		logGraphLabel.addListener(SWT.MouseDown, e -> commitsOption.select());
		Label wtLabel = new Label(composite, SWT.BORDER);
		wtLabel.setImage(Icons.getWorkingTreeIcon());
		wtLabel.addListener(SWT.MouseDown, e -> workingTreeOption.select());

		// preselected placeholder so that neither real option starts as chosen
		ChoiceEditor undecidedOption = new ChoiceEditor("Undecided", group, composite);

		undecidedOption.select();
		undecidedOption.setEnabled(false);
		commitsOption.addListener(editorListener);
		workingTreeOption.addListener(editorListener);
		// Only the two real choices are placed in the tab-order group.
		TabOrderGroup focusGroup = TabOrderGroup.create();
		workingTreeOption.setFocusGroup(focusGroup);
		commitsOption.setFocusGroup(focusGroup);
		focusGroup.apply();
		GridBuilder gridBuilder = GridBuilder.create(composite);
		GridOptions gridOptions = new GridOptions();

		// Layout: the two choices sit in columns 0 and 2, then their images, then their default
		// lists, each pair on its own row, with Undecided on a final row.
		gridBuilder.setColumn(0, gridOptions);
		gridBuilder.startSection();
		gridBuilder.setColumn(0, gridOptions);
		gridBuilder.newRow();
		gridBuilder.add(commitsOption, 0, 0);
		gridBuilder.add(workingTreeOption, 0, 2);
		gridBuilder.endSection();
		gridBuilder.newRow();
		gridBuilder.add(logGraphLabel, gridBuilder.getRow(), 0, false, false, false, false);
		gridBuilder.add(wtLabel, gridBuilder.getRow(), 2, false, false, false, false);
		gridBuilder.endSection();
		gridBuilder.newRow();
		gridBuilder.add(Widgets.createLabel("defaults to:\n- separate Working Tree and Index file lists\n- Commit view", composite), gridBuilder.getRow(), 0, false, true, false, false);
		gridBuilder.add(Widgets.createLabel("\n- unified file list\n- Commit dialog", composite), gridBuilder.getRow(), 2, false, true, false, false);
		gridBuilder.endSection();
		gridBuilder.add(undecidedOption, gridBuilder.newRow(), 0);
		if (composite == null) {
			throwNullCheck(2);
		}

		return composite;
	}

	@Override
	public void onShow() {
		super.onShow();
		updateDefaultSetting();
	}

	@Override
	protected void applyAndRun(@NotNull Runnable finisher) {
		if (finisher == null) {
			throwNullCheck(3);
		}

		((PageContainer)this.getWizard()).setCommitsView(this.commitsOption.isSelected());
		finisher.run();
	}

	private void updateDefaultSetting() {
		// True while either real choice is selected, and false while Undecided is still selected,
		// e.g. before the user picks anything.
		boolean useCommitView = this.commitsOption.isSelected() || this.workingTreeOption.isSelected();
		((PageContainer)getWizard()).getOptions().setDefaultView(useCommitView);
	}

	/**
	 * Index 2 reports a null return as an IllegalStateException; every other index gives an
	 * IllegalArgumentException whose text names argument "0".
	 */
	private static void throwNullCheck(int i) {
		String msg;
		switch (i) {
			case 2:
				msg = "@NotNull method must not return null";
				break;
			default:
				msg = "Argument %s for @NotNull parameter must not be null";
		}

		int argNum;
		switch (i) {
			case 2:
				argNum = 0;
				break;
			default:
				argNum = 1;
		}

		Object[] args = new Object[argNum];
		switch (i) {
			case 2:
				break;
			default:
				args[0] = "0";
		}

		String message = String.format(msg, args);
		RuntimeException exception;
		switch (i) {
			case 2:
				exception = new IllegalStateException(message);
				break;
			default:
				exception = new IllegalArgumentException(message);
		}

		throw exception;
	}
}
