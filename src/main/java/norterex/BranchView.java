/*
 * Abstract base for the branches view: it builds a ViewController, a ContentBinding (the toolbar
 * field) and an event forwarder around a BranchViewModel, and passes calls on to them for
 * subclasses and the surrounding UI. createPanel makes a BranchPanel. That panel calls back into
 * createPanelState and createControl, and createControl binds the forwarder to the controller.
 * load must run before fill or refreshTree, since fill hands on the menu target that load looks
 * up. applyToView needs the control wrapper that the panel stores.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BranchView implements ViewBase, ContentFilter {

    private final BranchViewModel model;
    final ViewController controller;
    final ContentBinding toolbar;
    private final ControllerEventForwarder eventHub;
    /**
     * Null until createPanel runs; hide and showMessage return early while it is null.
     */
    private FocusablePane view;
    /**
     * Set by BranchPanel.createControl; applyToView dereferences it.
     */
    ControlWrapper control;
    /**
     * Found by load and handed out by fill; null before load, and it can stay null because
     * findTarget may return null.
     */
    private ContextMenuBuilder target;


    protected BranchView(@NotNull TreeDataHandler treeHandler,
                         @NotNull BranchViewModel model,
                         @Nullable BranchFilter filter,
                         @NotNull ColorProvider colorProvider) {
        this.model = model;
        // The controller comes first because the content binding on the next line is built from
        // it.
        this.controller = new ViewController(treeHandler, filter, this.model.getPaintContext(), colorProvider);
        this.toolbar = new ContentBinding(this.controller, this.model, this);
        this.eventHub = new ControllerEventForwarder(this);
    }

    @Override
    public final boolean isDisposed() {
        return controller.isDisposed();
    }

    /**
     * Updates the content first, then clears the binding's busy flag.
     */
    public final void refreshWith(@Nullable Object input) {
        toolbar.updateContent(input);
        toolbar.setBusy(false);
    }

    /** The refs of the selected nodes, in selection order. */
    protected final List<BranchTreeRef> getItems() {
        return controller.getRefs();
    }

    protected final Set<BranchTreeGroup> getSelection() {
        return controller.getSelection();
    }

    public final Set<BranchTreeRef> getCheckedRefs() {
        return controller.getCheckedRefs();
    }

    public final void setChecked(BranchTreeGroup branch, boolean value) {
        controller.setChecked(branch, value);
    }

    protected final void applyFilter(@Nullable RefListFilter filter) {
        toolbar.updateSelection(filter);
    }

    public final void reload() {
        controller.reload();
    }

    public final void reset() {
        controller.reset();
    }

    public final void refreshTree() {
        // The visitor passes what it is given to fill, so each acceptor receives the menu target
        // found by load.
        applyToView(v -> fill(v));
    }

    public final void applyToView(ItemVisitor v) {
        control.refresh(false, v);

        final Control c = control.getControl();
        // Lays out the grandparent of the tree control with changed and all set, so cached sizes
        // are flushed and every descendant is laid out again after the refresh.
        c.getParent().getParent().layout(true, true);
    }

    public final FocusablePane createPanel(@NotNull String title, FocusGroupTracker tracker) {
        // Replaces any earlier panel; hide and showMessage then act on the newest one.
        view = new BranchPanel(this, title, "Branches", tracker);
        return view;
    }

    public Control createControl(@NotNull Composite parent) {
        final Control control = controller.createControl(parent);
        // The forwarder is bound only here, after the controller has made its control.
        eventHub.bind(controller);
        return control;
    }

    public void load(BiConsumer<Action, ActionBase> toolTipBuilder, ActionMap context) {
        controller.load(model.getRefModel(), model.getViewState(), toolTipBuilder);

        // Stored for fill; before load has run, fill passes null.
        target = controller.findTarget(context);
    }

    public void fill(@NotNull TargetAcceptor acceptor) {
        acceptor.accept(target);
    }

    public final void addListener(ObjectChangeListener l) {
        eventHub.addListener(l);
    }

    public final void removeListener(ObjectChangeListener l) {
        // Unregisters l.
        eventHub.removeListener(l);
    }

    public void setContext(@Nullable Updater updater, @NotNull ActionMap parent) {
        controller.setContext(updater, parent);
    }

    protected void addSection(@NotNull Section section) {
        controller.addSection(section);
    }

    protected void addPart(@NotNull ContextRegistry registry) {
        controller.addPart(registry);
    }

    public final void addAllItems(@NotNull Collection<ActionBase> componentFactories) {
        // Adds the factories in iteration order, the same as calling addItem for each one.
        for (ActionBase componentFactory : componentFactories) {
            controller.addItem(componentFactory);
        }
    }

    public final void addItem(@NotNull ActionBase componentFactory) {
        controller.addItem(componentFactory);
    }

    public final void show() {
        setBusy(true);
    }

    protected void hide() {
        // Does nothing until createPanel has made a panel.
        if (view == null) {
            return;
        }

        view.hideMessage();
    }

    public final void showMessage(@NotNull String title, @NotNull String message, boolean warning) {
        if (view == null) {
            return;
        }

        // The pane is prepared before the controller shows the message. The callback reads the
        // view field when it runs, so it hides the message on whichever panel is current at that
        // time.
        view.prepareMessage();
        controller.showMessage(title, message, warning, () -> view.hideMessage());
    }


    // region: sub class api

    protected final void setBusy(boolean busy) {

    }

    /** The content the view shows (the snapshot its tree was built from), null before the first load. */
    @Nullable
    protected final Object getSelectedItem() {
        return controller.getSettings();
    }

    protected ControlPair createPanelState(@NotNull Composite parent) {
        // Default panel state: BranchPanel unpacks the pair, taking first as the wrapper and
        // second as the SWT control.
        final ControlWrapper controls = ControlWrapper.create(parent);
        return new ControlPair(controls, controls.getControl());
    }

    protected void setRefSource(RefDragSource refSource) {
        controller.setRefSource(refSource);
    }

    protected void addDropHandler(@NotNull TreeDropHandler h) {
        controller.addDropHandler(h);
    }

    protected boolean filterBy(Predicate<BranchTreeRef> refPredicate, Predicate<BranchTreeGroup> branchPredicate) {
        return controller.filterBy(refPredicate, branchPredicate);
    }

    // endregion


    protected void addHeader(@NotNull String title) {
        // Adds a header in the top-half position whose action does nothing.
        controller.addHeader(title, Alignment.TOP_HALF, false, NoOp.INSTANCE);
    }

}
