/*
 * Builds the log window's graph pane. createControl creates the FilterRequest that draws the
 * graph, stores it on the owning HgLogView as graphCanvas, registers it with the owner's filter
 * provider, and lays the graph above a toolbar that holds the selection model's context menu.
 * buildControl wraps the pane in a themed border, binds the selection model's row filter and then
 * starts the log load. The pane cannot be closed.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class GraphPanel extends FocusablePane {
    private Control graphControl;
    final HgLogView owner;

    GraphPanel(final HgLogView owner, final String id, final String label, final FocusGroupTracker tracker) {
        super(id, label, tracker);
        this.owner = owner;
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull final Composite parent) {
        final Composite composite = Widgets.createContainer(parent);
        // HgLogView.setupActions passes graphCanvas to LogActionRegistry, whose constructor marks
        // it @NotNull, so this line must run before the actions are set up.
        owner.graphCanvas = new FilterRequest(owner.graphModel, owner.graphModel.getModel(), owner.selectionModel);
        owner.graphModel.filter(owner.graphCanvas);
        // graphControl stays null until this line runs, and getExtraFocusControls returns whatever
        // it holds.
        graphControl = owner.graphCanvas.createWidget(composite, owner.selectionModel.getControl());
        final ControlWrapper toolbarWrapper = ControlWrapper.create(composite);
        // The toolbar's content is a context menu builder: it adds the selection reference,
        // refreshes the builder's empty state, and then hands the builder to the selection model
        // to attach its menu.
        toolbarWrapper.setContent(visitor -> visitor.accept((ContextMenuBuilder) builder -> {
            builder.addItem(owner.selectionModel.getSelectionRef());
            builder.refreshEmptyState();
            owner.selectionModel.attachMenu(builder);
        }));
        // The grid has a row, a gap and a second row; the graph goes at index 0 and the toolbar at
        // index 2, past the gap.
        final GridBuilder builder = GridBuilder.create(composite);
        builder.addRow();
        builder.addGap();
        builder.addRow();
        builder.column();
        builder.place(graphControl, 0, 0, 1, 1, false, true, false, true);
        builder.place(toolbarWrapper.getControl(), 0, 2, 1, 1, false, false, false, false);
        return composite;
    }

    @NotNull
    @Override
    protected Control buildControl(@NotNull final Composite parent) {
        final BorderedComposite border = BorderedComposite.createThemedAlt(parent);
        final Revealable revealable = ref -> {
        };
        // A row passes when the filter accepts the row's ref; the casts expect GraphRow rows and a
        // RowFilter filter.
        owner.selectionModel.bindFilter(border.getContainer(), revealable, (row, filter) -> ((RowFilter) filter).accepts(((GraphRow) row).getRef()));
        // Loading starts only after the filter is bound.
        owner.logController.startLoading();
        return border.getBorderedComposite();
    }

    @Override
    protected Set getFocusableControls() {
        // The selection model's control is the pane's focus target, and the graph control is
        // reported separately as an extra one.
        return Collections.singleton(owner.selectionModel.getControl());
    }

    @Override
    protected Set getExtraFocusControls() {
        return CollectionUtils.asSet(graphControl);
    }
}
