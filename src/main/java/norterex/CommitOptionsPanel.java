/*
 * Builds the Commit preference page out of six checkboxes, arranges them in a grid, and copies
 * their states to and from CommitOptions. createControl must run first, because it creates every
 * checkbox that loadFrom, loadOptions and saveOptions later use. The line-guide checkbox is
 * enabled only while the font checkbox is selected, and a selection listener keeps the two in
 * step.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class CommitOptionsPanel {
	private AgreementEditor addUntrackedCheckbox;
	private AgreementEditor removeMissingCheckbox;
	private AgreementEditor useFontCheckbox;
	private AgreementEditor lineGuidesCheckbox;
	private AgreementEditor preselectStagedCheckbox;
	private AgreementEditor trimMessageCheckbox;

	public String getTitle() {
		return "Commit";
	}

	@NotNull
	public GridBuilder createControl ( @NotNull final Composite parent ) {
		addUntrackedCheckbox = new AgreementEditor ( "Add untracked files", parent );
		removeMissingCheckbox = new AgreementEditor ( "Remove missing files", parent );
		preselectStagedCheckbox = new AgreementEditor ( "Preselect 'Staged' if files are staged, even if a file without staged changes is selected", parent );
		// This call also creates useFontCheckbox and lineGuidesCheckbox, so it must come before
		// the listener is attached to the font checkbox below.
		final GridBuilder fontGroup = createFontSection ( parent );
		trimMessageCheckbox = new AgreementEditor ( "Remove leading and trailing whitespace from commit message", parent );

		useFontCheckbox.addSelectionListener ( selectEvent -> syncLineGuideState() );
		// Sets the initial enabled state, because the listener only reacts to later selection
		// events.
		syncLineGuideState();

		final GridBuilder builder = new GridBuilder ( parent );
		builder.growHorizontally();
		builder.useDefaultSpacing();
		builder.addColumn();
		// The label and the first checkbox share this row, with the label in column 0 and the
		// checkbox in column 2.
		int gx = builder.getRow();

		builder.add ( LabelFactory.create ( "Suggest to", parent ), gx, 0, false, true, false, true );
		builder.add ( addUntrackedCheckbox, gx, 2 );
		builder.nextRow();
		// The second suggestion checkbox is placed on the next row in the same column, so it lines
		// up under the first one.
		builder.add ( removeMissingCheckbox, builder.getRow(), 2 );
		builder.nextRow();
		builder.add ( preselectStagedCheckbox, builder.getRow(), 0, 1, 3 );
		builder.nextRow();
		builder.add ( fontGroup, builder.getRow(), 0, 1, 3 );
		builder.nextRow();
		builder.add ( trimMessageCheckbox, builder.getRow(), 0, 1, 3 );
		return builder;
	}

	/**
	 * Registers all six checkboxes in the given group in this order, which differs from the visual
	 * order.
	 */
	public void loadFrom ( final TabOrderGroup inputs ) {
		removeMissingCheckbox.register ( inputs );
		addUntrackedCheckbox.register ( inputs );
		preselectStagedCheckbox.register ( inputs );
		useFontCheckbox.register ( inputs );
		lineGuidesCheckbox.register ( inputs );
		trimMessageCheckbox.register ( inputs );
	}

	/**
	 * Copies each stored option into its matching checkbox; the line-guide enabled state is not
	 * refreshed here.
	 */
	public void loadOptions ( final CommitOptions ot ) {
		removeMissingCheckbox.setSelected ( ot.isMissingFiles() );
		addUntrackedCheckbox.setSelected ( ot.isUntrackedFiles() );
		preselectStagedCheckbox.setSelected ( ot.isPreferStaged() );
		useFontCheckbox.setSelected ( ot.isMonospaceFont() );
		lineGuidesCheckbox.setSelected ( ot.isMessageLineLimits() );
		trimMessageCheckbox.setSelected ( ot.isTrimMessage() );
	}

	/**
	 * Saves every checkbox as selected, including the line-guide option while it is disabled.
	 */
	public void saveOptions ( final CommitOptions ot ) {
		ot.setMissingFiles ( removeMissingCheckbox.isSelected() );
		ot.setUntrackedFiles ( addUntrackedCheckbox.isSelected() );
		ot.setPreferStaged ( preselectStagedCheckbox.isSelected() );
		ot.setMonospaceFont ( useFontCheckbox.isSelected() );
		ot.setMessageLineLimits ( lineGuidesCheckbox.isSelected() );
		ot.setTrimMessage ( trimMessageCheckbox.isSelected() );
	}

	private GridBuilder createFontSection ( final Composite parent ) {
		useFontCheckbox = new AgreementEditor ( "Use font configured in User Interface > Built-in Text Editors", parent );
		lineGuidesCheckbox = new AgreementEditor ( "Show line length guides (only useful for monospaced-font)", parent );

		final GridBuilder builder = new GridBuilder ( parent );
		builder.noMargins();
		builder.addColumn();
		// The font checkbox is placed at column 0 and the guide checkbox below it at column 1, so
		// the dependent option sits indented under it.
		builder.add ( useFontCheckbox, builder.getRow(), 0, 1, 2 );
		builder.nextRow();
		builder.add ( lineGuidesCheckbox, builder.getRow(), 1 );
		return builder;
	}

	/**
	 * Disabling keeps the selection, so it is restored once the font option is selected again.
	 */
	private void syncLineGuideState() {
		lineGuidesCheckbox.setEnabled ( useFontCheckbox.isSelected() );
	}
}
