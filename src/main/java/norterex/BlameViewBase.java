package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the blame views: the annotation column beside the file text, the parts and actions
 * the view registers by key, and the actions for the revisions of a line.
 */
public abstract class BlameViewBase extends ToolView implements BlameContext, LineNavigable {

    private final Map<Object, Object> parts = new LinkedHashMap<>();
    private final Map<ActionSlot, ActionBase> slotActions = new EnumMap<>(ActionSlot.class);
    private final Map<RevisionTarget, ActionBase> targetActions = new EnumMap<>(RevisionTarget.class);

    @Nullable
    private final DataSource dataSource;
    @Nullable
    private final BlameStore store;
    @Nullable
    private final String title;
    @Nullable
    private final String id;
    @Nullable
    private DialogParent dialogParent;
    @Nullable
    private Object documentModel;
    @Nullable
    private StyledText mainControl;
    @Nullable
    private Shell windowShell;
    @Nullable
    private Canvas annotationControl;
    @Nullable
    private BlameFileAction fileAction;
    @Nullable
    private LineDetails lineDetails;
    /** The details of the selected line's commit, in a view of a store. */
    @Nullable
    private StyledText commitDetails;
    private boolean loaded;

    /**
     * A view of a file's blame results kept in the store.
     */
    protected BlameViewBase(@NotNull DataSource dataSource, @Nullable BlameStore store, @Nullable String title, @Nullable HistoryContext history,
                            @NotNull String cacheKey, boolean bounded) {
        // The view of a store is a window of its own.
        super(history, cacheKey);
        this.dataSource = dataSource;
        this.store = store != null ? store : new BlameStore(bounded);
        this.title = title;
        this.id = cacheKey;
        this.dialogParent = history != null ? history.getDialogParent() : null;
        if (title != null) {
            setTitle(title);
        }
    }

    /**
     * A view known by the id of its settings.
     */
    protected BlameViewBase(@NotNull String id, @NotNull ContextProvider remotes) {
        this.dataSource = null;
        this.store = null;
        this.title = null;
        this.id = id;
    }

    /**
     * The view of a blame window.
     */
    protected BlameViewBase(@NotNull BlameWindow window, @NotNull RepoServices services, @NotNull LineTable lineTable, @NotNull BlameFileAction fileAction,
                            @NotNull ViewConfiguration configuration, @NotNull RefHandler refHandler, @NotNull LogOptions logOptions,
                            @NotNull DialogParent parent, @NotNull LineDetails lineDetails, @NotNull DetailsLauncher detailsLauncher) {
        this.dataSource = window.getDataSource();
        this.store = null;
        this.title = null;
        this.id = null;
        this.dialogParent = parent;
        this.documentModel = window.getModel();
        this.fileAction = fileAction;
        this.lineDetails = lineDetails;
    }

    /**
     * Builds the window of a view that has one, and registers the actions for the revisions of a
     * line that the subclass offers.
     */
    @Override
    protected void initialize() {
        super.initialize();
        if (dataSource == null) {
            return;
        }
        for (RevisionTarget target : RevisionTarget.values()) {
            final ActionBase action = createDefaultAction(dataSource, target);
            if (action != null) {
                targetActions.put(target, action);
            }
        }
    }

    /**
     * The pane that shows the details of the selected line; null for a view without one.
     */
    @Nullable
    protected BlameDetailView createDetailView(@NotNull BlameSettings blameSettings, @NotNull BlameFileAction fileAction, @NotNull BlameModel renderer,
                                               @Nullable BlameListener listener, @NotNull Configuration lineCache, @NotNull ViewFilter viewFilter,
                                               @NotNull CommitDocumentPanel panel, TaskQueue taskQueue, @NotNull ViewOptions viewOptions,
                                               @NotNull DialogParent dialogParent) {
        return null;
    }

    /**
     * The action that goes to the target revision of a line; null when the view offers none.
     */
    @Nullable
    protected ActionBase createAction(@NotNull DataSource dataSource, @NotNull RevisionTarget target, @NotNull BlameFileAction fileAction, @NotNull TaskQueue taskQueue) {
        return createDefaultAction(dataSource, target);
    }

    @Nullable
    protected ActionBase createDefaultAction(@NotNull DataSource dataSource, @NotNull RevisionTarget target) {
        return null;
    }

    /**
     * Creates the annotation column and the text of the file.
     */
    @NotNull
    public Control createControls(@NotNull Composite parent) {
        // A view of a store shows the commit of the selected line in a details pane below.
        final SashForm details = store != null ? new SashForm(parent, SWT.VERTICAL) : null;
        final SashForm sash = new SashForm(details != null ? details : parent, SWT.HORIZONTAL);
        annotationControl = new Canvas(sash, SWT.DOUBLE_BUFFERED);
        mainControl = Widgets.createStyledText(sash, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        windowShell = mainControl.getShell();
        sash.setWeights(1, 3);
        if (documentModel instanceof BlameModel) {
            ((BlameModel) documentModel).setControl(mainControl);
            showModelLines((BlameModel) documentModel);
            final StyledText text = mainControl;
            text.addCaretListener(event -> selectRevision(text.getLineAtOffset(event.caretOffset)));
            // A double click runs the primary action on the line's revision.
            text.addListener(SWT.MouseDoubleClick, event -> {
                final ActionBase primary = slotActions.get(ActionSlot.PRIMARY);
                if (primary != null) {
                    primary.invoke();
                }
            });
        }
        if (loaded) {
            showStoreLines();
        }
        if (dialogParent == null) {
            dialogParent = parent::getShell;
        }
        if (details != null) {
            final CommitDocumentPanel panel = new CommitDocumentPanel(details, new PanelContext(new LastRemoteBranchStore(PreferenceStoreFactory.create()), null), false);
            final BlameDetailView detailView = createDetailView(new BlameSettings(String.valueOf(id)), new BlameFileAction(), new BlameModel(), null, new Configuration(),
                    item -> true, panel, null, new ViewOptions(PreferenceStoreFactory.create()), dialogParent);
            if (detailView != null) {
                commitDetails = Widgets.createStyledText(Assertions.notNull(panel.getDocumentPart()), SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
                final StyledText text = mainControl;
                text.addCaretListener(event -> showStoreCommit(text.getLineAtOffset(event.caretOffset)));
            }
            details.setWeights(3, 1);
            return details;
        }
        return sash;
    }

    /**
     * Shows the commit that last changed the line, counted from 0, of the store in the details
     * pane: its id, author, date and message.
     */
    private void showStoreCommit(int line) {
        if (store == null || commitDetails == null || commitDetails.isDisposed() || line < 0 || line >= store.getLineCount()) {
            return;
        }
        // The annotation's hash is the commit's author, as the Mercurial log style writes it.
        final BlameLine commit = store.getAnnotation(line);
        commitDetails.setText("Commit: " + commit.getRevision().getValue() + "\nAuthor: " + commit.getHash()
                + "\nDate:   " + LineDetails.DATE_FORMAT.format(commit.getDate()) + "\n\n" + commit.getMessage().trim());
    }

    /** The window's content: the annotation column and the text. */
    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        return createControls(parent);
    }

    /** A view inside another window (a blame window's) has that window's shell, also once it is disposed. */
    @Override
    public Shell getShell() {
        final Shell own = super.getShell();
        return own != null || windowShell == null ? own : windowShell;
    }

    /**
     * Marks the view loaded: its store is complete, and the text shows the store's lines.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        if (loaded) {
            showStoreLines();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Selects the line, counted from 0, and scrolls it into view; a line the text does not have
     * is ignored.
     */
    public void selectLine(int line) {
        if (mainControl == null || mainControl.isDisposed() || line < 0 || line >= mainControl.getLineCount()) {
            return;
        }
        final int offset = mainControl.getOffsetAtLine(line);
        mainControl.setSelection(offset, offset + mainControl.getLine(line).length());
        mainControl.showSelection();
        selectRevision(line);
        showStoreCommit(line);
    }

    /**
     * Makes the revision of the line, counted from 0, the selected one of the file action, shows
     * its details and updates the actions on it.
     */
    private void selectRevision(int line) {
        if (!(documentModel instanceof BlameModel) || fileAction == null) {
            return;
        }
        final BlameModel model = (BlameModel) documentModel;
        final List<BlameRevision> revisions = model.getRevisions();
        final RevisionLines lines = revisions.isEmpty() ? null : model.getLines(revisions.get(0));
        final BlameRevision revision = lines != null && line >= 0 && line < lines.getLineCount() ? lines.getLine(line).getRevision() : null;
        fileAction.setSelection(revision != null ? revisions.indexOf(revision) : -1, revision);
        if (lineDetails != null) {
            lineDetails.show(revision);
        }
        for (ActionBase action : slotActions.values()) {
            if (action instanceof TableSelectionAction) {
                ((TableSelectionAction<?>) action).updateEnabled();
            }
        }
    }

    /**
     * The action the view registered for the slot, null if none.
     */
    @Nullable
    public final ActionBase getAction(@NotNull ActionSlot slot) {
        return slotActions.get(slot);
    }

    @Override
    public void goToLine(int line) {
        selectLine(line);
    }

    /**
     * Shows the lines of the newest revision in the text, and beside each line in the annotation
     * column the commit that brought it in, its author and date. The file action lists the
     * revisions, newest first.
     */
    private void showModelLines(@NotNull BlameModel model) {
        final List<BlameRevision> revisions = model.getRevisions();
        if (revisions.isEmpty() || mainControl == null || annotationControl == null) {
            return;
        }
        if (fileAction != null) {
            final List<RevisionEntry> entries = new java.util.ArrayList<>();
            for (BlameRevision revision : revisions) {
                entries.add(new RevisionEntry(revision.getCommitId(), revision.getPath(), 1));
            }
            fileAction.setEntries(entries);
        }
        final RevisionLines lines = model.getLines(revisions.get(0));
        final String[] annotations = new String[lines.getLineCount()];
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < annotations.length; i++) {
            final BlameModel.BlameLine line = lines.getLine(i);
            final BlameRevision revision = line.getRevision();
            annotations[i] = revision != null ? annotate(revision) : "";
            if (i > 0) {
                text.append('\n');
            }
            text.append(line.getContent().replaceFirst("\r?\n$", ""));
        }
        final StyledText textControl = mainControl;
        textControl.setText(text.toString());
        showAnnotations(annotations);
    }

    /**
     * Paints beside each line of the text, in the annotation column, the line's annotation.
     */
    private void showAnnotations(@NotNull String[] annotations) {
        final StyledText textControl = mainControl;
        annotationControl.addPaintListener(event -> {
            // from the line before the top index, which a scroll can leave partly visible
            for (int i = Math.max(0, textControl.getTopIndex() - 1); i < annotations.length; i++) {
                final int y = textControl.getLinePixel(i);
                if (y > event.y + event.height) {
                    break;
                }
                event.gc.drawString(annotations[i], 4, y, true);
            }
        });
        // The column follows the text when it scrolls.
        textControl.addPaintListener(event -> annotationControl.redraw());
    }

    /**
     * The annotation of a line: its commit's short id, author and date.
     */
    @NotNull
    static String annotate(@NotNull BlameRevision revision) {
        final GitCommitInfo commit = revision.getCommit();
        final String id = CommitIdFormat.shorten(revision.getCommitId());
        return commit == null ? id : id + "  " + commit.getAuthorName() + "  " + LineDetails.DATE_FORMAT.format(commit.getDate());
    }

    private void showStoreLines() {
        if (store != null && mainControl != null && !mainControl.isDisposed()) {
            final String[] annotations = new String[store.getLineCount()];
            for (int i = 0; i < annotations.length; i++) {
                final BlameLine line = store.getAnnotation(i);
                annotations[i] = CommitIdFormat.shorten(line.getRevision()) + "  " + line.getAuthorName() + "  " + LineDetails.DATE_FORMAT.format(line.getDate());
            }
            mainControl.setText(store.getText());
            showAnnotations(annotations);
            showStoreCommit(mainControl.getLineAtOffset(mainControl.getCaretOffset()));
        }
    }

    @Nullable
    public final Control getMainControl() {
        return mainControl;
    }

    @Nullable
    public final Control getAnnotationControl() {
        return annotationControl;
    }

    /**
     * The model of the shown document.
     */
    @Nullable
    public final Object getDocumentModel() {
        return documentModel;
    }

    /**
     * Registers a part or an action of the view under the key; a null value removes it.
     */
    protected final void put(@NotNull Object key, @Nullable Object value) {
        if (value == null) {
            parts.remove(key);
        }
        else {
            parts.put(key, value);
        }
    }

    protected final void registerAction(@NotNull ActionSlot slot, @NotNull ActionBase action) {
        slotActions.put(slot, action);
    }

    @Override
    @Nullable
    public final DialogParent getDialogParent() {
        return dialogParent;
    }
}
