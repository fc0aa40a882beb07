/*
 * Builds the executable fields of a settings page, lays them out and reads and writes their
 * values. createGrid must be called first. Until then every field is null, so the setters do
 * nothing, the getters return null and isValid returns false. The constructor flag fixes whether
 * the Git-Flow choice exists, and ToolVersion.hgSupport fixes whether the Hg field exists. The
 * other methods skip, or answer null for, any field that was not created.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The fields of the executables page: the path of the Git executable, the choice to use the
 * Git-Flow of that executable and, with Mercurial support, the path of the Hg executable.
 */
final class PathChooser {

    /**
     * Whether the Git-Flow choice is created. It is set once and read only by createGrid.
     */
    private final boolean withFlag;
    @Nullable
    private FileField gitField;
    @Nullable
    private AgreementEditor flagEditor;
    @Nullable
    private FileField hgField;

    PathChooser(boolean withFlag) {
        this.withFlag = withFlag;
    }

    /**
     * Creates the fields in a new composite below the parent and returns the grid laying them
     * out.
     */
    @NotNull
    GridBuilder createGrid(@NotNull String label, @NotNull DialogParent dialogParent, @Nullable String hgLabel, @NotNull Composite parent) {
        final Composite composite = Widgets.createComposite(parent);
        gitField = FileField.create(label, PathChooser::chooseExecutable, dialogParent, composite);
        if (withFlag) {
            flagEditor = new AgreementEditor("Use Git-Flow of this Git executable", composite);
        }
        if (ToolVersion.hgSupport) {
            // When no Hg label is given, the field uses a default label.
            hgField = FileField.create(hgLabel != null ? hgLabel : "Hg Executable", PathChooser::chooseExecutable, dialogParent, composite);
        }
        final GridBuilder grid = GridBuilder.create(composite);
        grid.initColumns();
        // The Git editor goes in column 0 and its browse button in column 3, both on the same row.
        // The flag editor takes the next row at column 2. The Hg pair follows a gap, on a row of
        // its own with the same columns.
        grid.add(gitField.getEditor(), grid.currentRow(), 0);
        grid.add(gitField.getBrowseButton(), grid.currentRow(), 3);
        if (flagEditor != null) {
            grid.add(flagEditor, grid.nextRow(), 2);
        }
        if (hgField != null) {
            grid.addGap();
            grid.add(hgField.getEditor(), grid.nextRow(), 0);
            grid.add(hgField.getBrowseButton(), grid.currentRow(), 3);
        }
        return grid;
    }

    @Nullable
    private static Path chooseExecutable(@Nullable Path current, @NotNull org.eclipse.swt.widgets.Shell shell) {
        final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        // The dialog opens in the folder of the current executable. A path without a parent leaves
        // the dialog's default folder.
        if (current != null && current.getParent() != null) {
            dialog.setFilterPath(current.getParent().toString());
        }
        final String chosen = dialog.open();
        // The dialog returns null when it is cancelled, and so does this method.
        return chosen != null ? Paths.get(chosen) : null;
    }

    /**
     * Puts the fields into the focus order.
     */
    void addChangeListener(@NotNull TabOrderGroup focusGroup) {
        // Controls join the focus group in screen order. The Git editor and its browse button come
        // first, then the flag editor, then the Hg pair.
        if (gitField != null) {
            focusGroup.add(gitField.getEditor().getControl());
            focusGroup.add(gitField.getBrowseButton());
        }
        if (flagEditor != null) {
            focusGroup.add(flagEditor.getControl());
        }
        if (hgField != null) {
            focusGroup.add(hgField.getEditor().getControl());
            focusGroup.add(hgField.getBrowseButton());
        }
    }

    void setPath(@Nullable Path path, boolean allowEmpty) {
        if (gitField != null) {
            gitField.setPath(path);
        }
    }

    @Nullable
    Path getPath() {
        return gitField != null ? gitField.getPath() : null;
    }

    void setHgPath(@Nullable Path path, boolean allowEmpty) {
        if (hgField != null) {
            hgField.setPath(path);
        }
    }

    @Nullable
    Path getHgPath() {
        return hgField != null ? hgField.getPath() : null;
    }

    void setFlag(boolean flag) {
        if (flagEditor != null) {
            flagEditor.setSelected(flag);
        }
    }

    /**
     * The state of the Git-Flow choice.
     */
    boolean isValid() {
        // Without a flag editor the Git-Flow choice counts as off.
        return flagEditor != null && flagEditor.isSelected();
    }

    /**
     * The editor that a problem of the Git executable is reported on.
     */
    @Nullable
    Editor getOwner() {
        // Null before createGrid has run.
        return gitField != null ? gitField.getEditor() : null;
    }

    @Nullable
    Editor getHgOwner() {
        return hgField != null ? hgField.getEditor() : null;
    }

    @Nullable
    AgreementEditor getAgreement() {
        return flagEditor;
    }
}
