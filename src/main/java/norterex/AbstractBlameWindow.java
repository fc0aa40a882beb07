package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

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
    /** The lines selected before each Go To, for Undo Go To. */
    private final Deque<Integer> goToHistory = new ArrayDeque<>();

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
        final TaskQueue taskQueue = new TaskQueue(ProgressDisplay.NONE, busyIndicator, new WindowCallback(this, parent));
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

        createMenuBar(window);
        final LayoutSettings layout = context.getRepoView().getAppServices().getRemoteConfig().createGitAnnotateLayout().getLayout();
        final LayoutToggleAction toggle = new LayoutToggleAction(this, layout);
        toggle.setText("Details");
        final Menu bar = window.getMenuBar();
        final MenuItem viewItem = new MenuItem(bar, SWT.CASCADE, bar.getItemCount() - 1);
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
        wrapper.setVisible(layout.isExpanded());
        window.open();
    }

    /**
     * The first commit's menu bar of the blame window, its actions run also by their keys: Show
     * Changes and Open Log of the selected line, Close, Go To and Window > Line History.
     */
    private void createMenuBar(@NotNull Shell window) {
        final MainMenuBuilder menus = new MainMenuBuilder();
        final ResultSink actions = new ResultSink();
        final ExecutionContext keymap = menus.getKeymap();
        actions.register(MainMenuBuilder.navigateBackKey, new WindowAction(() -> createLineTask(true) != null,
                () -> Assertions.notNull(createLineTask(true)).invoke()), keymap);
        actions.register(MainMenuBuilder.navigateForwardKey, new WindowAction(() -> createLineTask(false) != null,
                () -> Assertions.notNull(createLineTask(false)).invoke()), keymap);
        actions.register(AppWindow.closeCommand, new WindowAction(() -> true, window::close), keymap);
        for (Action command : new Action[] { BlameActions.NAVIGATE_HOME, BlameActions.NAVIGATE_PARENT, BlameActions.NAVIGATE_CHILD, BlameActions.NAVIGATE_END }) {
            actions.register(command, new WindowAction(() -> findLine(command) >= 0, () -> {
                goToHistory.push(getSelectedLine());
                goToLine(findLine(command));
            }), keymap);
        }
        actions.register(BlameActions.NAVIGATE_PAGE_UP, new WindowAction(() -> getPrecedingCommit() != null,
                () -> BlameBranchTask.refreshBlame(Assertions.notNull(getPrecedingCommit()), new DataSourceImpl(source.getRepository(),
                        getPrecedingPath()), context, new WindowCallback(this, getDialogParent()))), keymap);
        actions.register(BlameActions.NAVIGATE_BACK, new WindowAction(() -> !goToHistory.isEmpty(), () -> goToLine(goToHistory.pop())), keymap);
        actions.register(BlameActions.LINE_HISTORY, new WindowAction(() -> getSelectedLine() >= 0, this::showLineHistory), keymap);
        final CommandRegistry keys = context.getRepoView().getContextProvider().getStatusProvider();
        for (ActionRegistration entry : actions.entries()) {
            entry.getAction().setStatus(keys.getKeyStroke(entry.getKey()));
        }
        menus.install(window, actions, "blame");
        context.getRepoView().getAccelerators().install(actions, window);
    }

    /** The lines the window shows: those of the newest revision. */
    @Nullable
    private RevisionLines getShownLines() {
        final List<BlameRevision> revisions = model.getRevisions();
        return revisions.isEmpty() ? null : model.getLines(revisions.get(0));
    }

    /** The line of the text's caret, counted from 0; -1 while the text shows no lines. */
    private int getSelectedLine() {
        final StyledText text = view != null ? (StyledText) view.getMainControl() : null;
        final RevisionLines lines = getShownLines();
        final int line = text != null && !text.isDisposed() ? text.getLineAtOffset(text.getCaretOffset()) : -1;
        return lines != null && line < lines.getLineCount() ? line : -1;
    }

    /**
     * The line a Go To command selects, -1 if none: the start of the next or the previous block
     * of lines of another commit than the selected line's, or the first line of the oldest or the
     * newest commit.
     */
    private int findLine(@NotNull Action command) {
        final RevisionLines lines = getShownLines();
        final int selected = getSelectedLine();
        if (lines == null || selected < 0) {
            return -1;
        }
        final List<BlameRevision> revisions = model.getRevisions();
        int result = -1;
        if (command == BlameActions.NAVIGATE_CHILD) {
            for (int i = selected + 1; i < lines.getLineCount() && result < 0; i++) {
                result = Objects.equals(lines.getLine(i - 1).getRevision(), lines.getLine(i).getRevision()) ? -1 : i;
            }
        } else if (command == BlameActions.NAVIGATE_PARENT) {
            final int start = getBlockStart(lines, selected);
            result = start > 0 ? getBlockStart(lines, start - 1) : -1;
        } else {
            // the revisions are newest first
            int best = -1;
            for (int i = 0; i < lines.getLineCount(); i++) {
                final int age = revisions.indexOf(lines.getLine(i).getRevision());
                if (age >= 0 && (best < 0 || (command == BlameActions.NAVIGATE_HOME ? age > best : age < best))) {
                    result = i;
                    best = age;
                }
            }
        }
        return result;
    }

    /** The first line of the block of lines of one commit that holds the line. */
    private static int getBlockStart(@NotNull RevisionLines lines, int line) {
        int start = line;
        while (start > 0 && Objects.equals(lines.getLine(start - 1).getRevision(), lines.getLine(line).getRevision())) {
            start--;
        }
        return start;
    }

    /** The parent of the selected line's commit, null if it has none. */
    @Nullable
    private CommitId getPrecedingCommit() {
        final BlameRevision revision = fileAction != null ? fileAction.getSelectedRevision() : null;
        final GitCommitInfo commit = revision != null ? revision.getCommit() : null;
        return commit != null && commit.getParentCount() > 0 ? commit.getParent() : null;
    }

    /**
     * The file's path in the selected revision's parent: that of the revision before it, under the
     * older name where the selected commit renamed the file, as Show Changes compares them.
     */
    @NotNull
    private RepoPath getPrecedingPath() {
        final BlameRevision revision = Assertions.notNull(fileAction.getSelectedRevision());
        final List<BlameRevision> revisions = model.getRevisions();
        final int index = revisions.indexOf(revision);
        return index >= 0 && index + 1 < revisions.size() ? revisions.get(index + 1).getPath() : revision.getPath();
    }

    /**
     * Window > Line History: a window with the versions of the selected line, newest first, each
     * with the commit that brought it in. A version replaced the line at the same place between
     * the lines its revision shares with the revision before.
     */
    private void showLineHistory() {
        final List<BlameRevision> revisions = model.getRevisions();
        final RevisionLines shown = Assertions.notNull(getShownLines());
        final int selected = getSelectedLine();
        final StringBuilder history = new StringBuilder();
        BlameModel.BlameLine line = shown.getLine(selected);
        for (int k = 0; line != null; k++) {
            while (k + 1 < revisions.size() && model.getLines(revisions.get(k + 1)).indexOf(line) >= 0) {
                k++;
            }
            history.append(BlameViewBase.annotate(revisions.get(k))).append("  ").append(line.getContent().replaceFirst("\r?\n$", "")).append('\n');
            if (k + 1 == revisions.size()) {
                break;
            }
            final RevisionLines newer = model.getLines(revisions.get(k));
            final RevisionLines older = model.getLines(revisions.get(k + 1));
            final int at = newer.indexOf(line);
            int above = at - 1;
            while (above >= 0 && older.indexOf(newer.getLine(above)) < 0) {
                above--;
            }
            int below = at + 1;
            while (below < newer.getLineCount() && older.indexOf(newer.getLine(below)) < 0) {
                below++;
            }
            final int from = above >= 0 ? older.indexOf(newer.getLine(above)) + 1 : 0;
            final int to = below < newer.getLineCount() ? older.indexOf(newer.getLine(below)) : older.getLineCount();
            line = from < to ? older.getLine(Math.min(from + at - above - 1, to - 1)) : null;
        }
        final Shell window = new Shell(Assertions.notNull(shell), SWT.SHELL_TRIM);
        window.setText("Line History of " + model.getDisplayName() + ":" + (selected + 1));
        window.setLayout(new FillLayout());
        Widgets.createStyledText(window, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL).setText(history.toString());
        window.setSize(700, 250);
        window.open();
    }

    /** An action of the menu bar: runs the job while it is possible. */
    private static final class WindowAction extends ActionBase {
        private final BooleanSupplier possible;
        private final Runnable job;

        WindowAction(@NotNull BooleanSupplier possible, @NotNull Runnable job) {
            this.possible = possible;
            this.job = job;
        }

        @Override
        protected boolean isEnabled() {
            return possible.getAsBoolean();
        }

        @Override
        protected void execute() {
            job.run();
        }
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
        final ActionBase load = createLineTask(true);
        if (load != null) {
            actions.add(load);
        }
        final ActionBase log = createLineTask(false);
        if (log != null) {
            actions.add(log);
        }
        return actions;
    }

    /**
     * The task for the selected line's revision that shows its changes, or else the one that
     * opens its log; null when none applies.
     */
    @Nullable
    private ActionBase createLineTask(boolean changes) {
        final BlameRevision revision = fileAction != null ? fileAction.getSelectedRevision() : null;
        if (revision == null || taskQueue == null) {
            return null;
        }
        final BlameSelection selection = new BlameSelection(revision, null);
        return changes ? createLoadTask(source, selection, fileAction, taskQueue) : createRevisionTask(source, selection);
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
