package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Text input dialog for a new branch name; typed text is filtered, and performRename hands the
 * entered name to the checker.
 */
final class RenameBranchDialog extends TextInputDialog {
	private final BranchNameChecker renamer;

	public RenameBranchDialog(
		String oldBranchName,
		BranchNameChecker remote,
		String title,
		String message,
		@NotNull DialogParent parent
	) {
		super(oldBranchName, "sgRenameBranch", BranchLabels.getRenameLabel(), title, message, parent);
		this.renamer = remote;
	}

	@Override
	protected LabeledTextInput createTextField(String initialText, Composite parent) {
		LabeledTextInput field = super.createTextField(initialText, parent);
		// The verify listener rewrites each insertion before it reaches the control, so pasted
		// text is filtered as well.
		field.getTextControl().addVerifyListener((event) -> {
			// pass typed text through the branch name filter
			event.text = RefNameInputFilter.filter(event.text);
		});
		return field;
	}

	@Override
	protected void performRename(@NotNull String oldTrackingBranch, @NotNull String newBranchName)
		throws ValidationException {
		this.renamer.checkValid(newBranchName);
		this.renamer.checkAvailable(newBranchName);
	}
}
