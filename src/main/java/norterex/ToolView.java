package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A top-level tool window (repository window, log, blame). {@link #initialize()} builds the shell's
 * content from the hooks: the panel, the shell-level setup, an optional header and the content.
 */
public abstract class ToolView implements WindowHost {
    @Nullable
    private final Object owner;
    @Nullable
    private final String id;
    // Null for a window whose base holds its shell itself (see the no-argument constructor).
    @Nullable
    private final Shell shell;
    @Nullable
    private Control panel;

    /**
     * @param owner what the window belongs to (its window manager or history root)
     * @param id    the id the window's settings are stored under
     */
    protected ToolView(@Nullable Object owner, @NotNull String id) {
        this(owner, id, SWT.SHELL_TRIM);
    }

    /**
     * @param style the style of the window's shell, e.g. SWT.DIALOG_TRIM for a window of fixed size
     */
    protected ToolView(@Nullable Object owner, @NotNull String id, int style) {
        this.owner = owner;
        this.id = id;
        // The shell exists from the start, so subclasses may use it before initialize().
        this.shell = new Shell(Display.getDefault(), style);
        WindowRegistry.getInstance().add(this);
    }

    /**
     * For a window whose base makes and holds the shell itself (an application window, a frame of
     * the repository window): that base overrides getShell() and builds its own content.
     */
    protected ToolView() {
        this.owner = null;
        this.id = null;
        this.shell = null;
        WindowRegistry.getInstance().add(this);
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public Object getOwner() {
        return owner;
    }

    @NotNull
    @Override
    public Shell getShell() {
        return shell;
    }

    public boolean isDisposed() {
        return getShell().isDisposed();
    }

    public void setTitle(@NotNull String title) {
        getShell().setText(title);
    }

    /** The parent for the dialogs of the window: its shell while it is open. */
    @NotNull
    public DialogParent getDialogParent() {
        return () -> !getShell().isDisposed() ? getShell() : null;
    }

    @NotNull
    public Display getDisplay() {
        return getShell().getDisplay();
    }

    /**
     * Builds the window's content from the hooks; subclasses call it at the end of their
     * constructor, once the fields the hooks read are set. Must run on the UI thread.
     */
    protected void initialize() {
        final Shell newShell = shell;
        if (newShell == null) {
            // The base that holds the shell builds the content.
            return;
        }
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        newShell.setLayout(layout);

        panel = createPanel(newShell);
        attachShell(newShell);
        // The accelerators run the actions, so these are set up first.
        setupActions(newShell);
        registerAccelerators(newShell);
        final Control header = createHeader(newShell);
        if (header != null) {
            header.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        }
        final Control content = buildControl(newShell);
        if (content != null) {
            content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }

        newShell.addListener(SWT.Activate, event -> onActivate());
        newShell.addListener(SWT.Dispose, event -> onDispose());
    }

    /** Shows the initialized window; must run on the UI thread. */
    public void open() {
        final Shell openShell = getShell();
        openShell.open();
        afterOpen(openShell);
        onLoad();
    }

    public void close() {
        if (!getShell().isDisposed()) {
            getShell().close();
        }
    }

    /** Closes the window, e.g. for the window's Close command. */
    @NotNull
    @Override
    public ActionBase createCloseAction() {
        return new ActionBase() {
            @Override
            protected void execute() {
                close();
            }
        };
    }

    /** Switches the window between full screen and its normal size; checked while full screen. */
    @NotNull
    @Override
    public ActionBase createFullScreenAction() {
        final ActionBase action = new ActionBase() {
            @Override
            protected void execute() {
                final Shell windowShell = getShell();
                windowShell.setFullScreen(!windowShell.getFullScreen());
                setChecked(windowShell.getFullScreen());
            }
        };
        action.setCheckable(true);
        action.setChecked(getShell().getFullScreen());
        return action;
    }

    /** Maximizes the window, or restores a maximized one; it cannot run while full screen. */
    @NotNull
    @Override
    public ActionBase createMaximizeAction() {
        return new ActionBase() {
            @Override
            protected boolean isEnabled() {
                return super.isEnabled() && !getShell().getFullScreen();
            }

            @Override
            protected void execute() {
                final Shell windowShell = getShell();
                windowShell.setMaximized(!windowShell.getMaximized());
            }
        };
    }

    /** Minimizes the window. */
    @NotNull
    @Override
    public ActionBase createMinimizeAction() {
        return new ActionBase() {
            @Override
            protected void execute() {
                getShell().setMinimized(true);
            }
        };
    }

    /** The main panel of the window, created first. */
    @NotNull
    protected Control createPanel(@NotNull Composite parent) {
        return createControl(parent);
    }

    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        return new Composite(parent, SWT.NONE);
    }

    /** Connects the window's parts with the shell, once the panel exists. */
    protected void attachShell(@NotNull Shell shell) {
    }

    protected void registerAccelerators(@NotNull Shell shell) {
    }

    protected void setupActions(Shell shell) {
    }

    /** The bar above the content, null for none. */
    @Nullable
    protected Control createHeader(@NotNull Shell shell) {
        return null;
    }

    /** The content filling the window: by default the panel. */
    @Nullable
    protected Control buildControl(@NotNull Shell shell) {
        return panel;
    }

    protected void afterOpen(@NotNull Shell shell) {
    }

    /** Called once the window shows, to load its data. */
    protected void onLoad() {
    }

    protected void onActivate() {
    }

    protected void onDispose() {
    }
}
