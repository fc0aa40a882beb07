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
 * A top-level window built in steps: an optional bar above the content, the content, then the
 * views and listeners that need both. onShown and onDispose follow the window's opening and
 * closing.
 */
public abstract class AbstractWindow extends AppWindow {

    // The controller of the application's windows this window belongs to.
    @NotNull
    protected final MainFrameController preferences;
    // Key of the window's stored state, e.g. "log".
    @NotNull
    protected final String windowId;

    // The composite of another window the parts are built in, or null for a window of its own.
    @Nullable
    private final Composite host;

    protected AbstractWindow(@NotNull MainFrameController preferences, @NotNull String windowId) {
        this(preferences, windowId, null);
    }

    /** With a host, the window's parts are built in that composite of another window's shell. */
    protected AbstractWindow(@NotNull MainFrameController preferences, @NotNull String windowId, @Nullable Composite host) {
        super(Display.getDefault(), host != null ? host.getShell() : null);
        this.preferences = preferences;
        this.windowId = windowId;
        this.host = host;
    }

    @NotNull
    public DialogParent getDialogParent() {
        return getFrame();
    }

    public final void initWindow() {
        initialize();
    }

    @Override
    protected void createShell(@NotNull Shell shell) {
        final Composite parent = host != null ? host : shell;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        parent.setLayout(layout);

        Control bar = createDialogArea(parent);
        if (bar != null) {
            bar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        }
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new org.eclipse.swt.layout.FillLayout());
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createContents(area);

        initViews(shell);
        attachListeners(shell);
    }

    @NotNull
    protected abstract Control createContents(@NotNull Composite parent);

    // The bar above the content; none by default.
    @Nullable
    protected Control createDialogArea(@NotNull Composite parent) {
        return null;
    }

    protected void initViews(Shell shell) {
    }

    protected void attachListeners(@NotNull Shell shell) {
    }

    @Override
    protected void onOpened() {
        onShown(getShell());
    }

    protected void onShown(@NotNull Shell shell) {
    }

    @Override
    protected void onClosed() {
        onDispose();
    }

    protected void onDispose() {
        saveCurrentBounds();
    }

    protected void stopTabs() {
    }
}
