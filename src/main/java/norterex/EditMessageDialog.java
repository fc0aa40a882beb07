/*
 * Provides the resizable sheet dialog in which a commit message is edited. The constructor stores
 * the starting text and registers bounds storage. createContent builds the editor and fills it,
 * and okPressed captures the editor text before continuing. getMessage then returns that captured
 * text.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

public final class EditMessageDialog extends SettingsDialog {
	private final CommitMessageSection editor;
	private final CommitMessageSupport messageSupport;
	private final Supplier messageSupplier;
	private String message;

	public EditMessageDialog(@Nullable String message, @NotNull CommitMessageSection editor,
			@Nullable Supplier messageSupplier, @Nullable CommitMessageSupport messageSupport,
			UiContext boundsStore, @NotNull DialogParent parent) {
		super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgHistoryEditMessage", "Edit commit message", "Enter the new commit message.", null, parent);
		this.editor = editor;
		this.messageSupplier = messageSupplier;
		this.message = message;
		this.messageSupport = messageSupport;
		setTitle("Edit Commit Message");
		getOkButton().setText("Set Message");
		register("editMessage", 500, boundsStore);
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite composite) {
		Control control = editor.createControl(messageSupplier, getEditorRegistry(), messageSupport, composite);
		// Called after createControl, so the text goes into the control that was just built.
		editor.setText(message);
		editor.addEditorListener(changeListener);
		return control;
	}

	@Override
	protected void okPressed() {
		// A null text skips super.okPressed and leaves message null, so getMessage is only
		// meaningful after a non-null capture.
		message = editor.getText();
		if (message == null) {
			return;
		}
		super.okPressed();
	}

	@NotNull
	public String getMessage() {
		return message;
	}
}
