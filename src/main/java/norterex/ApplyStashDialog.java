package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Asks how a stash is applied: with its index changes restored or not, and whether the stash is
 * dropped afterwards. The drop choice is remembered in the preferences.
 */
class ApplyStashDialog extends SettingsDialog {
    private static final String DROP_KEY = "stash.apply.drop";

    private final boolean staged;
    @NotNull
    private final Preferences properties;
    private Button restoreIndexButton;
    private Button dropButton;

    // Results, set when the dialog is accepted.
    private boolean keepIndex;
    private boolean drop;

    /**
     * @param staged whether restoring the index is offered as the default
     */
    ApplyStashDialog(boolean staged, @NotNull Preferences properties, @NotNull DialogParent parent) {
        super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE, "sgStashApply", "Apply Stash",
              "Applies the changes of the stash to the working tree.", parent);
        this.staged = staged;
        this.properties = properties;
        setOkText("Apply");
    }

    @Override
    @NotNull
    protected Control createDialogArea(@NotNull Composite owner) {
        final Composite panel = Widgets.createComposite(owner);
        panel.setLayout(new GridLayout(1, false));

        restoreIndexButton = Widgets.createCheckButton(staged, panel);
        restoreIndexButton.setText("Restore Index");
        restoreIndexButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        dropButton = Widgets.createCheckButton(properties.getBoolean(DROP_KEY, false), panel);
        dropButton.setText("Delete Stash After Applying");
        dropButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return panel;
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed disposes the buttons.
        keepIndex = restoreIndexButton.getSelection();
        drop = dropButton.getSelection();
        properties.setBoolean(DROP_KEY, drop);
        super.okPressed();
    }

    /** Whether the index changes of the stash are restored. */
    public boolean isKeepIndex() {
        return keepIndex;
    }

    /** Whether the stash is dropped once it is applied. */
    public boolean isKeepWorkingTree() {
        return drop;
    }
}
