/*
 * Wraps one AgreementEditor checkbox for the synchronization dialog. The dialog places it through
 * getControl, adds it to its tab order through setFocusGroup, and reads the user's choice with
 * isChecked.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The option of the submodule synchronization dialog: whether the submodules are also
 * initialized afterwards.
 */
public final class SubmoduleSyncPanel {

    @NotNull
    private final AgreementEditor initCheckbox;

    public SubmoduleSyncPanel(@NotNull String submodulePath, @NotNull Composite parent) {
        // An empty path picks the label that names no submodule; any other path is quoted in the
        // label.
        initCheckbox = new AgreementEditor(submodulePath.isEmpty()
                                           ? "Initialize the submodules after synchronizing"
                                           : "Initialize the submodules of '" + submodulePath + "' after synchronizing", parent);
    }

    @NotNull
    public Control getControl() {
        return initCheckbox.getControl();
    }

    public void setFocusGroup(@NotNull TabOrderGroup group) {
        initCheckbox.setFocusGroup(group);
    }

    public boolean isChecked() {
        return initCheckbox.isChecked();
    }
}
