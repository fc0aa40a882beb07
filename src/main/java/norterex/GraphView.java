/*
 * A pane that builds the graph view's widgets and stores them in its GraphFilterController's
 * fields, where the controller and GraphViewer read them later. buildControl creates the filter
 * model, the filter bar and panels, installs the graph panel and starts the viewer. createControl,
 * which needs that filter model, wires it into the tree model and viewer and lays out the filter
 * control above the toolbar.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class GraphView extends FocusablePane {
    final GraphFilterController owner;

    GraphView(GraphFilterController owner, String id, String title, FocusGroupTracker focusTracker) {
        super(id, title, focusTracker);
        this.owner = owner;
    }

    @Override
    public boolean isAutoSelectable() {
        return false;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite composite = Widgets.createComposite(parent);

        // filterModel is created in buildControl, which therefore has to run before this
        // method.
        owner.graphState.setFilter(owner.filterModel);
        owner.graphViewer.setFilter(owner.filterModel);
        owner.rootControl = owner.filterModel.createControl(composite, owner.graphPanel.getOwnerRoot());
        // Every panel state change refreshes both highlighters, so the branch and merge colorings
        // follow it.
        owner.graphPanel.addStateListener(state -> {
            owner.includeSelector.refresh();
            owner.excludeSelector.refresh();
        });

        owner.toolbar = ControlWrapper.create(composite);

        // One column with three rows: the filter control in the first, a gap row, then the toolbar
        // in the third.
        GridBuilder layout = GridBuilder.create(composite);
        layout.addRow();
        layout.addGapRow();
        layout.addRow();
        layout.addColumn();
        layout.place(owner.rootControl, 0, 0, 1, 1, false, true, false, true);
        layout.place(owner.toolbar.getControl(), 0, 2, 1, 1, false, false, false, false);

        return composite;
    }

    @Override
    @NotNull
    protected Control buildControl(@NotNull Composite parent) {
        owner.filterModel = new FilterRequest(owner.graphState, owner.graphState.getOptions(), owner.graphPanel);

        PanelBuilder builder = new PanelBuilder(parent, () -> owner.graphPanel.refresh());
        owner.filterBar = builder.add(new LogFilterPanel(owner.filterModel, owner.graphState, owner.graphPanel));
        owner.statusPanel = builder.add(new LogWarningBanner());
        owner.filterPanel = builder.add(new WorkingTreeStateView());
        owner.graphPanel.install(builder.getContainer(), revelation -> owner.contextMenu.reveal(revelation), new RootRefFilter());
        // The viewer starts only after the panel has been installed into the builder's container.
        owner.graphViewer.start();
        owner.graphPanel.setCacheFactory(owner.commitSelection);

        return builder.getControl();
    }

    @Override
    protected Set getFocusableControls() {
        // Only the panel's root control takes part in focus tracking; the filter's focus control
        // is added as an extra.
        return Collections.singleton(owner.graphPanel.getOwnerRoot());
    }

    @Override
    protected Set getExtraFocusControls() {
        return ControlSets.of(owner.filterModel.getFocusControl());
    }
}
