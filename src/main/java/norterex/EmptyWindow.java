package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.NorteRexHost;

/**
 * A main window that starts without repositories; repositories are added to its project view
 * later.
 */
final class EmptyWindow extends ProjectTreeNode {
    @NotNull
    private final ProjectView view;
    private final boolean local;
    @NotNull
    private final ToolConfig tools;
    @NotNull
    private final MenuFactory menus;
    /** The window's tool bar above the view; made with the view's controls. */
    @Nullable
    private ControlWrapper toolbar;

    EmptyWindow(@NotNull NorteRexHost context, boolean local) {
        super(context);
        this.local = local;
        // A non-local window holds Mercurial repositories.
        this.view = local ? new RepositoryTab(context.getActionRegistry(), this) : new RepositoryPanel(context.getHgContext(), this);
        this.tools = context.getActionRegistry().getContext().getBranchModel();
        this.menus = context.getActionRegistry().getFactory().getMenuFactory();
    }

    @NotNull
    @Override
    public ProjectView getView() {
        return view;
    }

    /**
     * The first open builds the window: the tool bar on top, the view's controls below it; then
     * the view is opened with the window's Show Toolbar action and tools menu, and the tool bar
     * is filled from the view's actions.
     */
    @Override
    public void open() {
        final Shell shell = getShell();
        if (toolbar == null) {
            final StringBuilder title = new StringBuilder();
            appendTitle(title);
            shell.setText(title.toString());
            final GridLayout layout = new GridLayout(1, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            layout.verticalSpacing = 0;
            shell.setLayout(layout);
            toolbar = ControlWrapper.create(shell);
            toolbar.getControl().setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
            final Control content = view.createControl(shell);
            content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            final ToolMenuPopulator toolsMenu = new ToolMenuPopulator(tools) {
                @Nullable
                @Override
                protected ToolAction createAction(@NotNull FileOpenSpec spec) {
                    return view.createToolAction(spec);
                }
            };
            view.open(shell, new ToolbarToggle(), toolsMenu);
            // The view closes the window itself: it asks while its tasks run and stores the
            // repositories to reopen first; a closed window's view is closed with it.
            shell.addListener(SWT.Close, event -> {
                event.doit = false;
                if (view instanceof RepositoryPanel) {
                    ((RepositoryPanel) view).confirmClose(false);
                } else {
                    ((RepositoryTab) view).confirmClose(false);
                }
            });
            shell.addListener(SWT.Dispose, event -> view.close());
            // The menu bar of the project windows, with the view's actions; its Tools menu lists
            // the configured tools.
            final MenuParams params = new MenuParams();
            params.put("tools", toolsMenu);
            menus.getMenuBar().install(shell, view.getSettings(), params, "project");
            fillToolbar();
            shell.setSize(1000, 700);
        }
        shell.open();
        view.activate();
    }

    /** Shows the view's actions for the commands of its tool bar. */
    private void fillToolbar() {
        final ControlWrapper bar = toolbar;
        if (bar == null) {
            return;
        }
        bar.setContent(acceptor -> {
            final ActionContext actions = view.getSettings();
            for (Object item : view.getHost().getToolbarItems()) {
                if (item instanceof Action) {
                    acceptor.addItem(actions.getAction((Action) item));
                } else {
                    acceptor.addItem(item == Toolbar.GROUP_SEPARATOR);
                }
            }
        });
    }

    /** View > Show Toolbar: shows or hides the window's tool bar. */
    private final class ToolbarToggle extends MenuController {
        private boolean shown = true;

        ToolbarToggle() {
            setTitle("Show Toolbar");
            setCheckable(true);
            setChecked(true);
        }

        @Override
        public void update() {
            if (toolbar != null) {
                toolbar.setVisible(shown);
                getShell().layout(true, true);
            }
            setChecked(shown);
        }

        @Override
        protected void execute() {
            shown = !shown;
            update();
        }
    }

    /**
     * Busy while the view may not be closed, e.g. during an operation; a Mercurial view never may
     * be closed by its flag, so there only its running tasks count.
     */
    @Override
    public boolean isBusy() {
        return view instanceof RepositoryPanel ? ((RepositoryPanel) view).hasRunningTasks() : !canClose();
    }

    @Override
    public boolean isLocal() {
        return local;
    }

    @NotNull
    @Override
    public Set getRepositories() {
        return new HashSet(view.getKeys());
    }

    @Override
    public void addRepositories(@NotNull Set repositories, boolean select, boolean activate) {
        // The view shows just the repositories it is given, so those already open stay beside the
        // added ones.
        final Set shown = new HashSet(view.getKeys());
        shown.addAll(repositories);
        view.select(shown, select, activate);
        // A single repository given is selected as well, as the view selects a single one it is given alone.
        if (select && repositories.size() == 1 && view instanceof RepositoryTab) {
            view.select(repositories, select, true);
        }
    }

    @NotNull
    @Override
    public ContentState getContentState() {
        return view.getKeys().isEmpty() ? ContentState.EMPTY : ContentState.READY;
    }

    @Override
    public void closeRepositories(@NotNull Set repositories, boolean force, boolean exit) {
        // The view closes the repositories it is given (all of them: it closes its roots as well);
        // the Mercurial view closes them itself, its setSelection keeping all it shows if given them.
        if (view instanceof RepositoryHost) {
            ((RepositoryHost) view).setRepositories(repositories);
        } else {
            view.setSelection(repositories);
        }
    }

    @Override
    public RepositoryModel getRepositoryModel() {
        return view.getModel();
    }
}
