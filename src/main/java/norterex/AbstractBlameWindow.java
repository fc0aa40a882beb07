package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A top-level window that shows the blame of a file: init() fills the window's shell with the view
 * the subclass makes, and opens it.
 */
public abstract class AbstractBlameWindow extends ToolView implements LineNavigable {

    private final DataSource source;
    private final BlameModel model;
    private final String title;
    private final RepoServices context;
    private final String textEncoding;
    private final boolean resizable;
    @Nullable
    private Shell shell;
    @Nullable
    private BlameViewBase view;

    protected AbstractBlameWindow(@NotNull DataSource source, @NotNull BlameModel model, @NotNull String title, @NotNull RepoServices context,
                                  @NotNull String textEncoding, boolean resizable) {
        super(context, "blame", resizable ? SWT.SHELL_TRIM : SWT.DIALOG_TRIM);
        this.source = source;
        this.model = model;
        model.setRepository(new FilePath(source.getRoot()));
        this.title = title;
        this.context = context;
        this.textEncoding = textEncoding;
        this.resizable = resizable;
    }

    @NotNull
    protected abstract BlameViewBase createBlameView(@NotNull LineTable lineTable, @NotNull BlameFileAction treeTable, @NotNull ViewConfiguration configuration,
                                                     @Nullable RefHandler refHandler, @NotNull LogOptions logOptions, @NotNull LineDetails lineDetails,
                                                     @NotNull DetailsLauncher detailsLauncher, TaskQueue taskQueue, @NotNull BubbleManager bubbleManager,
                                                     @NotNull DialogParent parent);

    /**
     * The task that shows the changes of the selected revisions; null when none applies.
     */
    @Nullable
    protected abstract ActionBase createLoadTask(@NotNull DataSource contextNode, @NotNull BlameSelection selectedNode, @NotNull BlameFileAction treeTable,
                                                 @NotNull TaskQueue taskQueue);

    /**
     * The task that opens the log at the selected revision; null when none applies.
     */
    @Nullable
    protected abstract ActionBase createRevisionTask(@NotNull DataSource contextNode, @NotNull BlameSelection selectedNode);

    /**
     * Fills the shell with the view and opens it.
     */
    protected final void init() {
        final Shell window = getShell();
        window.setText(title);
        window.setLayout(new FillLayout());
        shell = window;
        final DialogParent parent = getDialogParent();
        final BusyIndicator busyIndicator = new BusyIndicator() {
            private boolean busy;

            @Override
            public boolean isBusy() {
                return busy;
            }

            @Override
            public void reset() {
                setBusy(false);
            }

            @Override
            public void setBusy(boolean busy) {
                this.busy = busy;
                if (!window.isDisposed()) {
                    window.setCursor(busy ? window.getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : (Cursor) null);
                }
            }
        };
        final TaskQueue taskQueue = new TaskQueue(CommitOptions2.NONE, busyIndicator, new WindowCallback(this, parent));
        final BlameViewBase view = createBlameView(new LineTable(), new BlameFileAction(), new ViewConfiguration(), new RefHandler(),
                new LogOptions(null, false, null), new LineDetails(), new DetailsLauncher(), taskQueue, new BubbleManager(), parent);
        view.createControls(window);
        this.view = view;
        window.open();
    }

    /**
     * Selects the line, counted from 0, in the view init() made.
     */
    @Override
    public void goToLine(int line) {
        if (view != null) {
            view.selectLine(line);
        }
    }

    @NotNull
    public final DialogParent getDialogParent() {
        return () -> shell;
    }

    @NotNull
    public final BlameModel getModel() {
        return model;
    }

    @NotNull
    public final DataSource getDataSource() {
        return source;
    }

    public final void setMinimized(boolean minimized) {
        if (shell != null && !shell.isDisposed()) {
            shell.setMinimized(minimized);
        }
    }

    /**
     * Brings the window to the front.
     */
    public final void activate() {
        if (shell != null && !shell.isDisposed()) {
            Composites.bringToFront(shell);
        }
    }
}
