package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A top-level window that shows the blame of a file: init() fills the window's shell with the view
 * the subclass makes above the details pane of the selected line, and opens it. The tasks for the
 * selected line's revision are offered in the pane's tool bar and the text's context menu.
 */
public abstract class AbstractBlameWindow extends ToolView implements LineNavigable, BlameFrame {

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
    @Nullable
    private ControlWrapper detailsWrapper;
    @Nullable
    private BlameFileAction fileAction;
    @Nullable
    private TaskQueue taskQueue;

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
        final BlameFileAction fileAction = new BlameFileAction();
        this.fileAction = fileAction;
        this.taskQueue = taskQueue;
        final LineDetails lineDetails = new LineDetails();
        final BlameViewBase view = createBlameView(new LineTable(), fileAction, new ViewConfiguration(), new RefHandler(),
                new LogOptions(null, false, null), lineDetails, new DetailsLauncher(), taskQueue, new BubbleManager(), parent);
        final SashForm split = new SashForm(window, SWT.VERTICAL);
        final Control viewControl = view.createControls(split);
        this.view = view;

        final Composite detailsPane = new Composite(split, SWT.NONE);
        final GridLayout paneLayout = new GridLayout(1, false);
        paneLayout.marginWidth = 0;
        paneLayout.marginHeight = 0;
        detailsPane.setLayout(paneLayout);
        final ControlWrapper wrapper = ControlWrapper.create(detailsPane);
        wrapper.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        lineDetails.createControl(detailsPane).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        split.setWeights(3, 1);
        detailsWrapper = wrapper;
        // The layout action shows or hides the pane through its tool bar.
        wrapper.getControl().addListener(SWT.Hide, event -> split.setMaximizedControl(viewControl));
        wrapper.getControl().addListener(SWT.Show, event -> split.setMaximizedControl(null));

        final Control text = view.getMainControl();
        if (text != null) {
            // The pane's tool bar follows the selected line, which the view's listener set before.
            ((StyledText) text).addCaretListener(event -> fillLineActions());
            final Menu menu = new Menu(text);
            menu.addListener(SWT.Show, event -> {
                for (MenuItem item : menu.getItems()) {
                    item.dispose();
                }
                for (ActionBase action : createLineActions()) {
                    MenuItemFactory.createItem(action, menu);
                }
                final ActionBase secondary = view.getAction(ActionSlot.SECONDARY);
                if (secondary != null) {
                    if (secondary.getText() == null) {
                        secondary.setText(BlameStrings.getBlameLabel());
                    }
                    new MenuItem(menu, SWT.SEPARATOR);
                    MenuItemFactory.createItem(secondary, menu);
                }
            });
            text.setMenu(menu);
        }

        final LayoutSettings layout = context.getRepoView().getAppServices().getRemoteConfig().createGitAnnotateLayout().getLayout();
        final LayoutToggleAction toggle = new LayoutToggleAction(this, layout);
        toggle.setText("Details");
        final Menu bar = new Menu(window, SWT.BAR);
        final MenuItem viewItem = new MenuItem(bar, SWT.CASCADE);
        viewItem.setText("&View");
        final Menu viewMenu = new Menu(viewItem);
        viewItem.setMenu(viewMenu);
        final MenuItem toggleItem = new MenuItem(viewMenu, SWT.CHECK);
        toggleItem.setText(toggle.getText());
        toggleItem.setSelection(layout.isExpanded());
        toggleItem.addListener(SWT.Selection, event -> {
            toggle.invoke();
            toggleItem.setSelection(layout.isExpanded());
        });
        window.setMenuBar(bar);
        wrapper.setVisible(layout.isExpanded());
        window.open();
    }

    /**
     * Shows the tasks for the selected line's revision in the details pane's tool bar.
     */
    private void fillLineActions() {
        if (detailsWrapper == null) {
            return;
        }
        final List<ActionBase> actions = createLineActions();
        detailsWrapper.setContent(acceptor -> {
            for (ActionBase action : actions) {
                acceptor.addItem(action);
            }
        });
    }

    /**
     * The tasks for the selected line's revision: showing its changes and opening its log.
     */
    @NotNull
    private List<ActionBase> createLineActions() {
        final List<ActionBase> actions = new ArrayList<>();
        final BlameRevision revision = fileAction != null ? fileAction.getSelectedRevision() : null;
        if (revision == null || taskQueue == null) {
            return actions;
        }
        final BlameSelection selection = new BlameSelection(revision, null);
        final ActionBase load = createLoadTask(source, selection, fileAction, taskQueue);
        if (load != null) {
            actions.add(load);
        }
        final ActionBase log = createRevisionTask(source, selection);
        if (log != null) {
            actions.add(log);
        }
        return actions;
    }

    /** The holder of the details pane: its tool bar, whose visibility shows or hides the pane. */
    @NotNull
    @Override
    public ControlWrapper getDetailsWrapper() {
        return Assertions.notNull(detailsWrapper);
    }

    /**
     * Selects the line, counted from 0, in the view init() made.
     */
    @Override
    public void goToLine(int line) {
        if (view != null) {
            view.selectLine(line);
            fillLineActions();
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
