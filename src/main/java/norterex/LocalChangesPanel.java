/*
 * Sheet dialog that offers conflicts, unstaged and staged changes as three ChoiceEditors in one
 * EditorGroup, with staged preselected. On OK the selected choice becomes a LocalChangesMode,
 * which getState returns.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class LocalChangesPanel extends SettingsDialog {
    private ChoiceEditor stagedPanel;
    private ChoiceEditor unstagedPanel;
    private ChoiceEditor conflictPanel;
    /**
     * Assigned only in okPressed; before OK, getState returns null.
     */
    private LocalChangesMode mode;

    public LocalChangesPanel(final String labelText, @NotNull final DialogParent parent) {
        super(SWT.SHEET | SWT.DIALOG_TRIM, "sgShowLocalChanges", LocalChangesTexts.title(labelText), LocalChangesTexts.message(), parent);
        this.setOkText(LocalChangesTexts.okText());
        this.getHeader().setDescription(LocalChangesTexts.description());
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull final Composite composite) {
        Composite panel = Widgets.createComposite(composite);
        EditorGroup editorGroup = new EditorGroup();

        this.conflictPanel = new ChoiceEditor(LocalChangesTexts.conflictsLabel(), editorGroup, panel);
        this.unstagedPanel = new ChoiceEditor(LocalChangesTexts.unstagedLabel(), editorGroup, panel);
        this.stagedPanel = new ChoiceEditor(LocalChangesTexts.stagedLabel(), editorGroup, panel);
        // Staged is selected by default, so OK without a change gives STAGED.
        this.stagedPanel.select();
        this.conflictPanel.addListener(this.changeListener);
        this.unstagedPanel.addListener(this.changeListener);
        this.stagedPanel.addListener(this.changeListener);

        // One row with three columns separated by two gaps. The editors go in at indexes 0, 2 and
        // 4, which skips the gap slots.
        GridBuilder layout = GridBuilder.create(panel);
        layout.addRow();
        layout.addColumn();
        layout.addGap();
        layout.addColumn();
        layout.addGap();
        layout.addColumn();
        layout.add(this.conflictPanel, 0, 0, 1, 1);
        layout.add(this.unstagedPanel, 2, 0, 1, 1);
        layout.add(this.stagedPanel, 4, 0, 1, 1);
        return panel;
    }

    @Override
    protected void okPressed() {
        // Choices are checked in the order staged, unstaged, conflicts. If none is selected,
        // WrappedException is thrown and super.okPressed is not reached.
        if (this.stagedPanel.isSelected()) {
            this.mode = LocalChangesMode.STAGED;
        } else if (this.unstagedPanel.isSelected()) {
            this.mode = LocalChangesMode.UNSTAGED;
        } else {
            if (!this.conflictPanel.isSelected()) {
                throw new WrappedException();
            }

            this.mode = LocalChangesMode.CONFLICTS;
        }

        super.okPressed();
    }

    @NotNull
    public LocalChangesMode getState() {
        return this.mode;
    }
}
