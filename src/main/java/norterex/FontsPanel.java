/*
 * Preferences page with four check boxes for what a refresh inspects: rename detection, pairing
 * untracked with missing files, rename warnings and line endings. createControl builds the boxes
 * in one column. load copies the RepositoryOptions values into them and save writes their states
 * back. Both therefore need createControl to have run first, while the buttons are not disposed.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page for what a refresh inspects: renamed files and line endings.
 */
final class FontsPanel implements ConfigurationPage {
    /**
     * These four fields stay null until createControl runs, and load and save use them without a
     * check.
     */
    private Button renameDetection;
    private Button untrackedMissing;
    private Button renameWarnings;
    private Button inspectEols;

    @Override
    public String getTitle() {
        return "Refresh Details";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        // A single column gives each check box its own row, in the order created below.
        composite.setLayout(new GridLayout(1, false));
        renameDetection = createCheckBox(composite, "Detect renamed files");
        untrackedMissing = createCheckBox(composite, "Also pair untracked with missing files");
        renameWarnings = createCheckBox(composite, "Warn when rename detection gives up");
        inspectEols = createCheckBox(composite, "Inspect line endings of changed files");
        return composite;
    }

    void load(@NotNull RepositoryOptions options) {
        // Each box pairs with one option getter here and the matching setter in save; a new option
        // needs a field, a box and both lines.
        renameDetection.setSelection(options.isRefreshRenameDetection());
        untrackedMissing.setSelection(options.isRefreshRenameDetectionUntrackedMissing());
        renameWarnings.setSelection(options.isRefreshRenameDetectionWarnings());
        inspectEols.setSelection(options.isRefreshInspectEols());
    }

    void save(@NotNull RepositoryOptions options) {
        options.setRefreshRenameDetection(renameDetection.getSelection());
        options.setRefreshRenameDetectionUntrackedMissing(untrackedMissing.getSelection());
        options.setRefreshRenameDetectionWarnings(renameWarnings.getSelection());
        options.setRefreshInspectEols(inspectEols.getSelection());
    }

    @NotNull
    private static Button createCheckBox(@NotNull Composite parent, @NotNull String text) {
        // SWT.CHECK makes the button a check box, whose selection is the boolean that load sets
        // and save reads.
        final Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        return button;
    }
}
