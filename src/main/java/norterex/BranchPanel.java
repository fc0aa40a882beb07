/*
 * Focusable pane that puts the branch view's tree inside a themed, bordered container. The real
 * work is handed back to the owning BranchView. createControl takes the view's panel state and
 * stores its wrapper in the view's control field. buildControl asks the view to create the tree
 * inside the border and ties the toolbar reset to disposal.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class BranchPanel extends FocusablePane {

    final BranchView owner;

    BranchPanel(BranchView view, String title, String name, FocusGroupTracker tracker) {
        super(title, name, tracker);

        owner = view;
    }

    @Override
    protected Control createControl(@NotNull Composite parent) {
        final ControlPair pair = owner.createPanelState(parent);

        // applyToView dereferences this field, so it has to be set before the view is refreshed.
        owner.control = (ControlWrapper) pair.first;
        return (Control) pair.second;
    }

    @NotNull
    @Override
    protected Composite buildControl(@NotNull Composite parent) {
        BorderedComposite bordered = BorderedComposite.createThemed(parent);

        final Control control = owner.createControl(bordered.getContainer());
        // Resets the view's content binding once the tree control is disposed.
        control.addListener(SWT.Dispose, e -> owner.toolbar.reset());

        // Push busy state
        owner.setBusy(false);

        return bordered.getBorderedComposite();
    }

    @Override
    protected Set<Control> getFocusableControls() {
        // Only the view controller's control takes focus in this pane.
        return Collections.singleton(owner.controller.getControl());
    }
}
