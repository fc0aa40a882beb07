/*
 * Base for a preview that shows the comparison of one selected item at a time. Static methods add
 * the previous/next-change, option and display actions to a Menu or ActionTable, and instances
 * bind those actions to a ResultSink. Selecting a key through applyItem sets it on the
 * ChangesPreview model, restarts the refresh timer, resets the PreviewContext and schedules a
 * PreviewPacket on the task queue. That packet loads and diffs the item away from the display
 * thread and hands the result back to the model. The requested Mode waits in currentAction under
 * the object lock: displayItem raises it, and the packet takes it through get.
 */
package norterex;

import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractComparePreview implements Supplier<Mode>, ViewBase {

    private static final JdkLogger    LOG                       = LoggerFactory.getLogger("sc.comparePreview");

    static final Action     ignoreLineSeparatorsOption = Action.of("ignore-line-separators");
    static final Action     compactDisplayOption       = Action.of("compact-display");
    /**
     * Registered in registerCommonActions and bound in bindFilter to a viewer preference toggle.
     */
    private static final Action     showLineOption = CompareActions.SHOW_CURRENT_LINE;

    /**
     * The arrow images come from PreviewImages, so loadImages must have run first; otherwise these
     * tooltips receive null images.
     */
    public static void registerNavigationActions(Menu registry, ActionRegistry id) {
        registry.addItem(CompareActions.PREVIOUS_CHANGE, ActionFactory.previousChangeLabel(), id)
                .withTooltip(PreviewImages.getPreviousDiffImage(), ActionFactory.previousChangeTooltip());
        registry.addItem(CompareActions.NEXT_CHANGE, ActionFactory.nextChangeLabel(), id)
                .withTooltip(PreviewImages.getNextDiffImage(), ActionFactory.nextChangeTooltip());
    }

    public static void registerPreferenceActions(Menu registry, ActionRegistry id) {
        CompareActions.registerOptions(registry, id);
        registry.addItem(ignoreLineSeparatorsOption, CompareLabels.ignoreLineEndings(), id);
    }

    /**
     * This binding gets only the given group, which may be null, and no key.
     */
    public static void bindIgnoreLineSeparators(@Nullable String lineSeparatorChange, ActionTable binder) {
        binder.add(ignoreLineSeparatorsOption, CompareLabels.ignoreLineEndings())
              .setGroup(lineSeparatorChange);
    }

    public static void registerCommonActions(Menu registry, ActionRegistry id) {
        MergeExecutor.registerViewOptions(registry, id);
        registry.addItem(compactDisplayOption, ActionFactory.compactDisplayLabel(), id);
        registry.addItem(showLineOption, ActionFactory.showCurrentLineLabel(), id);
    }

    public static void bindCompactDisplay(@Nullable String change, ActionTable binder) {
        binder.add(compactDisplayOption, ActionFactory.compactDisplayLabel())
              .setGroup(change)
              .setKey(KeyCodes.PERIOD, 46);
    }

    /**
     * Owns the control, the current and last keys and the shown content; it is package-visible so
     * PreviewRefreshTask can compare those keys.
     */
    final ChangesPreview             model;
    private final PreviewContext     context                   = new PreviewContext();
    /**
     * Each displayItem reads the holder anew, so a packet uses the settings in force when it is
     * scheduled.
     */
    private final Holder<CompareSettings> contentSupplier;

    /**
     * Runs PreviewPackets on the view model's executor; cancelAll is called whenever the item is
     * cleared, so queued loads for it stop.
     */
    private final TaskQueueImpl          taskQueue;
    private final ChangeNotifier     listeners                 = new ChangeNotifier();
    /**
     * Restarted on every key change; when it fires, it marks the viewer stale if the model's
     * current and last keys differ.
     */
    private final DelayedTask        refresher;

    /**
     * The strongest Mode requested since the last take; read and written only while holding this
     * object's lock.
     */
    private Mode                     currentAction             = Mode.NONE;
    /**
     * True only while findAdjacentItem runs; applyItem then ignores key changes unless
     * reloadTriggered is set.
     */
    private boolean                  suppressUpdate;
    /**
     * Set by dispose; from then on applyAction does nothing.
     */
    private boolean                  closed;
    /**
     * Set by forceRefresh and cleared when applyItem moves to a different item. Each PreviewPacket
     * gets it as its last constructor argument and passes it to DiffProvider.load.
     */
    private boolean                  refreshPending;

    public abstract boolean isActive();
    @Nullable
    protected abstract Object findAdjacentItem(int offset);
    @NotNull
    protected abstract DiffProvider createRenderer(@NotNull Object key);
    protected abstract boolean isSameItem(@NotNull Object key1, @NotNull Object key2);

    protected AbstractComparePreview(@NotNull PreviewViewFactory viewFactory, @NotNull CompareSettings settings,
                                     @NotNull ViewModel viewModel)
    {
        this.contentSupplier = CompareSettings.createHolder(settings);
        this.taskQueue = new TaskQueueImpl(viewModel.getExecutor(), 5);
        // contentSupplier must exist first because the model is built with its current settings;
        // refresher comes last because it takes the finished model.
        this.model = new ChangesPreviewImpl(this, viewFactory, viewModel, contentSupplier.get(), this);
        this.refresher = new PreviewRefreshTask(this, 500, false, model);
    }

    @Override
    public final boolean isDisposed() {
        return model.isDisposed();
    }

    /**
     * Returns the pending Mode and resets it to NONE, so each request is applied by one result at
     * most. Example: after displayItem with SHOW_FIRST_CHANGE, the first take returns it and the
     * second returns NONE.
     */
    public synchronized @NotNull Mode takeCurrentAction() {
        Mode now = currentAction;
        currentAction = Mode.NONE;

        return now;
    }

    protected final void setContent(@NotNull ChunkActionListener contentListener) {
        model.setListener(contentListener);
    }

    public final boolean hasCurrentItem() {
        return model.getCurrentKey() != null;
    }

    public final PreviewContext getContext() {
        return context;
    }

    /** Returns the key of the item that is currently displayed. */
    public final @Nullable Object getCurrentItem() {
        return model.getCurrentKey();
    }

    /** Returns the key of the last selected item. */
    public final @Nullable Object getSelectedItem() {
        return model.getLastKey();
    }

    public final boolean isUpdating() {
        return model.isTextSelectable();
    }

    /** Shows the adjacent item in the given direction. */
    public final boolean navigateBy(int offset) {
        Object key;

        // While this is set, any applyItem call made without reloadTriggered leaves the current
        // item unchanged; the finally clears it even if the lookup throws.
        suppressUpdate = true;
        try {
          key = findAdjacentItem(offset);
        }
        finally {
          suppressUpdate = false;
        }

        // Use reasonable default view mode
        if (key != null) {
            // Example: offset 1 opens the next item at its first change, while offset -1 opens the
            // previous item at its last change, so stepping backward continues from the end.
            showItem(key, offset > 0 ? Mode.SHOW_FIRST_CHANGE : Mode.SHOW_LAST_CHANGE);
        }
        // False means no adjacent item exists, and the current item stays shown.
        return key != null;
    }

    public final void bindActions(ResultSink sink, ExecutionContext ctx) {
        // Both navigators share the context and the model's viewer, so they move inside the same
        // file view.
        sink.register(CompareActions.PREVIOUS_CHANGE, ChangeNavigator.previous(context, this, model.getViewer()), ctx);
        sink.register(CompareActions.NEXT_CHANGE, ChangeNavigator.next(context, this, model.getViewer()), ctx);
    }

    public final ActionBase createLineNavigator() {
        return new ComparePreviewRefreshAction(context, this);
    }

    public void bindPreferences(ResultSink sink, ExecutionContext ctx) {
        // The options' toggles mark the viewer stale; the shown item is then compared again with them.
        model.getViewer().setStaleListener(this::reloadIfStale);
        CompareActions.bindOptions(model.getViewer(), contentSupplier.get(), sink, ctx);
        sink.register(ignoreLineSeparatorsOption, new IgnoreLineSeparatorsToggle(model.getViewer(), contentSupplier.get().getIgnoreLineSeparatorsOption()), ctx);
    }

    public void bindFilter(String id, Preferences preferences, ResultSink sink, ExecutionContext ctx) {
        sink.register(compactDisplayOption, new ChangesFileToggle(id, preferences, context, model), ctx);
        sink.register(showLineOption, createCurrentLineAction(preferences), ctx);
    }

    public void bindView(DialogParent dialogParent, ResultSink sink, ExecutionContext ctx) {
        CompareActions.bindView(getChangeSet(), contentSupplier, dialogParent, sink, ctx);
    }

    /** Reloads the current item if its content is shown. */
    final void reloadIfStale() {
        if (!model.isContentShown()) return;

        // The result does not affect the reload.
        isActive();
        // The recomputed diff is shown from its first change.
        applyAction(Mode.SHOW_FIRST_CHANGE);
    }

    public final void applyAction(@NotNull Mode action) {
        ResourceManager.assertDisplayThread();

        Object itemToDisplay;
        // Loads the current key again with the given mode; nothing happens when no key is set or
        // after dispose.
        if ((itemToDisplay = model.getCurrentKey()) != null && !closed) {
            displayItem(itemToDisplay, action);
        }
    }

    public final void addListener(@NotNull ObjectChangeListener listener) {
        listeners.add(listener);
    }

    protected final void showItem(@Nullable Object key, @NotNull Mode action) {
        applyItem(key, action, false);
    }

    /** Selects given key for immediate display. */
    protected final void applyItem(@Nullable Object key, @NotNull Mode action, boolean reloadTriggered) {
        ResourceManager.assertDisplayThread();

        Object oldKey = model.getCurrentKey();
        // Continues when reloadTriggered is set, or when the key differs by reference and no
        // adjacent-item lookup is running. Example: reselecting the same key object does nothing,
        // while a new but equal object continues and, if isSameItem matches, keeps the position.
        if (reloadTriggered || !(oldKey == key || suppressUpdate)) {
            // Set reasonable view mode
            if (key != null && oldKey != null && isSameItem(key, oldKey)) action = Mode.KEEP_POSITION;
            else refreshPending = false;

            // Update key
            model.setCurrentKey(key);
            // Restarted after the key is set, so when it fires it compares the new current key
            // against the last key.
            refresher.restart();
            context.reset();

            if (key == null) {
                // Clearing the selection is the only case in which listeners are notified; they
                // learn of it asynchronously, before queued loads are cancelled and the content is
                // emptied.
                publishItem(key);

                // Cancel pending load tasks
                taskQueue.cancelAll();

                model.setContent(null, null, null, Mode.NONE);
            } else {
                LOG.debug("file: " + String.valueOf(key));
                displayItem(key, action);
            }
        }
    }

    protected void setDataSource(@Nullable LinePreviewCallbacks dataSource) {
        model.setOverlayCallbacks(dataSource);
    }

    public void reload() {
        model.refreshOverlays();
    }

    public void clearItem() {
        // The key is kept while its content is emptied, so a later applyAction can load it again.
        model.setContent(model.getCurrentKey(), null, null, Mode.NONE);

        // Cancel pending load tasks
        taskQueue.cancelAll();
    }

    public void dispose() {
        clearItem();
        // closed is set after clearing, so later applyAction calls are ignored.
        closed = true;
    }

    protected void displayItem(@NotNull Object key, @NotNull Mode action) {
        // currentAction only grows here: a mode that Mode.compare ranks at or below the pending
        // one leaves it unchanged, so quick repeated requests yield the highest one.
        synchronized (this) { if (Mode.compare(action, currentAction) > 0) currentAction = action; }
        // A new forwarder per packet reports the root being loaded to the shared context.
        PreviewResultForwarder resultForwarder = new PreviewResultForwarder(context);
        DiffProvider renderer = createRenderer(key);
        CompareSettings settings = contentSupplier.get();
        CompareOptions compareOptions = settings.getCompareOptions();
        // The packet receives this as its action supplier and calls get, which consumes
        // currentAction, when it delivers a result.
        taskQueue.schedule(new PreviewPacket(key, renderer, settings.isIgnoreLineSeparators(), model, compareOptions, resultForwarder, this, refreshPending));
    }

    public Composite createView(Composite parent, @Nullable PreviewStateListener callback) {
        // A border is drawn unless the parent carries Boolean.FALSE under "miratra.border"; a
        // missing entry means a border.
        return createViewWithBorder(parent, parent.getData("miratra.border") != Boolean.FALSE,
                callback);
    }

    protected final Composite createViewWithBorder(Composite parent, boolean border, @Nullable PreviewStateListener callback)
    {
        return model.createControl(parent, border, callback);
    }

    protected final void setSelectedItems(Set items) {
        model.setHighlights(items);
    }

    public @NotNull FileViewBase getChangeSet() {
        return model.getViewer();
    }

    public final void setIndex(int targetLine) {
        model.setContextLines(targetLine);
    }

    public void showStatus(int offset, String message) {
        model.showMessage(offset, message);
    }

    public final @Nullable DiffProvider getCurrentRenderer() {
        return model.getCurrentFile();
    }

    final Control getControl() {
        return model.getControl();
    }

    private void publishItem(final @Nullable Object key) {
        // Listeners are called through ResourceManager.runAsync rather than within applyItem.
        ResourceManager.runAsync(() -> listeners.fire(key));
    }

    private ActionBase createCurrentLineAction(@NotNull Preferences preferences) {
        // Toggles the viewer preference "changesView.showCurrentLine", which defaults to false.
        return new ViewerPreferenceToggle(model.getViewer(), preferences, "changesView.showCurrentLine", false);
    }

    /** Forces a reload of the current item. */
    private void forceRefresh() {
        // Set before applyAction so the scheduled packet receives true; if applyAction does
        // nothing, the flag stays set until applyItem switches to another item.
        refreshPending = true;
        applyAction(Mode.SHOW_FIRST_CHANGE);
    }

    @Override
    public @NotNull Mode get() {
        // Each call consumes the pending mode, exactly as takeCurrentAction does.
        return takeCurrentAction();
    }

}
