package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The stash dialog for selected files: the same message and options go into a stash of each of
 * their repositories, and untracked files may be included.
 */
class SaveStashesDialog extends StashAllDialog {
    /** The paths of the files to stash. */
    final Set stashes;
    private Button untrackedButton;

    // Result, set when the dialog is accepted.
    private boolean includeUntrackedFiles;

    SaveStashesDialog(@NotNull Set stashes, @NotNull UiContext ui, @NotNull DialogParent parent) {
        super("Stash All", ui, parent);
        this.stashes = stashes;
    }

    @Override
    protected void addExtraControls(GridBuilder builder, Composite panel) {
        final Label summary = new Label(panel, SWT.WRAP);
        summary.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        summary.setText(new StashSelectionSource(this, false).getDescription());

        untrackedButton = Widgets.createCheckButton(false, panel);
        untrackedButton.setText("Include untracked files");
        untrackedButton.addListener(SWT.Selection, event ->
                summary.setText(new StashSelectionSource(this, untrackedButton.getSelection()).getDescription()));
    }

    @Override
    void finish(boolean keepIndex, boolean keepWorkingTree) {
        // Read before the dialog closes and disposes the button.
        includeUntrackedFiles = untrackedButton.getSelection();
        super.finish(keepIndex, keepWorkingTree);
    }

    public boolean isIncludeUntrackedFiles() {
        return includeUntrackedFiles;
    }
}
