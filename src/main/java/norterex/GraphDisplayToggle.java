/*
 * An action that flips the visibility of the controller's graph control and shows the new state in
 * its checked mark.
 */
package norterex;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Graph: shows or hides the commit graph of the log.
 */
public final class GraphDisplayToggle extends ActionBase {
    @NotNull
    private final GraphController graphController;

    public GraphDisplayToggle(@NotNull GraphController graphController) {
        super("Show Graph");
        this.graphController = graphController;
    }

    protected void execute() {
        final Control graph = graphController.getLayout();
        // Does nothing while the controller returns no control or the control is disposed.
        if (graph == null || graph.isDisposed()) {
            return;
        }
        final boolean visible = !graph.getVisible();
        graph.setVisible(visible);
        // While hidden, the control is excluded from its GridData layout, so siblings take its
        // space after the relayout.
        if (graph.getLayoutData() instanceof GridData) {
            ((GridData) graph.getLayoutData()).exclude = !visible;
        }
        graph.getParent().layout(true, true);
        setChecked(visible);
    }
}
