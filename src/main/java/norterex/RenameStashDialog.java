/*
 * Builds a modal, resizable dialog with one labeled multi-line field prefilled with the stash's
 * current message. On OK the field text is copied into message, so callers read getMessage after
 * the dialog closed.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the new message of a stash, starting with its current one.
 */
class RenameStashDialog extends SettingsDialog {
    @NotNull
    private final String initialMessage;
    /**
     * Stays null until createDialogArea builds it.
     */
    private LabeledTextField messageField;

    // Result, set when the dialog is accepted.
    @Nullable
    private String message;

    RenameStashDialog(@NotNull String message, @NotNull UiContext ui, @NotNull DialogParent parent) {
        super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE, "sgStashRename", "Rename Stash",
              "Enter the new message of the stash.", parent);
        this.initialMessage = message;
        setOkText("Rename");
        setup("git.stashRename", 500, ui);
    }

    @Override
    @NotNull
    protected Control createDialogArea(@NotNull Composite owner) {
        final Composite panel = Widgets.createComposite(owner);
        panel.setLayout(new GridLayout(2, false));
        messageField = new LabeledTextField("Message", true, true, panel);
        // The label is anchored top-left so it stays beside the first line when the field grows,
        // while the field fills and takes the extra space in both directions.
        messageField.getLabelControl().setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        messageField.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        messageField.getTextWidget().setText(initialMessage);
        return panel;
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed disposes the field.
        message = messageField.getText();
        super.okPressed();
    }

    /**
     * Stays null when the dialog was cancelled or has not been accepted yet.
     */
    @Nullable
    public String getMessage() {
        return message;
    }
}
