package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Arranges the DeepGit window: the blame panel fills the window, and the window reopens with the
 * position, size and mode it had when the last window of its kind closed.
 */
final class DeepGitLayout {
    /** The bounds of the last closed window, per view id. */
    private static final Map<String, WindowBounds> savedBounds = new HashMap<>();

    @NotNull
    private final InvestigateActions actions;
    @NotNull
    private final ViewSettings settings;
    @NotNull
    private final DeepGitView view;
    @NotNull
    private final BlameController contents;
    @NotNull
    private final DeepGitModel model;
    @NotNull
    private final DeepGitContext context;
    @Nullable
    private WindowBounds bounds;

    DeepGitLayout(@NotNull InvestigateActions actions, @NotNull ViewSettings settings, @NotNull DeepGitView view,
                  @NotNull BlameController contents, @NotNull DeepGitModel model, @NotNull DeepGitContext context) {
        this.actions = actions;
        this.settings = settings;
        this.view = view;
        this.contents = contents;
        this.model = model;
        this.context = context;
    }

    /**
     * Takes the bounds the window of this kind had last.
     */
    void initialize() {
        synchronized (savedBounds) {
            bounds = savedBounds.computeIfAbsent(view.getId(), id -> new WindowBounds());
        }
    }

    /**
     * Applies the remembered bounds to the view's shell.
     */
    void attach(@NotNull DeepGitView view) {
        final Shell shell = view.getShell();
        if (bounds == null || shell == null) {
            return;
        }
        final Rectangle rectangle = bounds.getBounds(shell);
        if (rectangle != null) {
            shell.setBounds(Composites.fitIntoDisplay(rectangle, shell.getDisplay()));
        }
        if (bounds.getMode() == WindowMode.maximized) {
            shell.setMaximized(true);
        }
    }

    /**
     * The control filling the window: the blame panel, which was created as the shell's first
     * child.
     */
    @Nullable
    Control createContent(@NotNull Shell shell) {
        final Control[] children = shell.getChildren();
        return children.length > 0 ? children[0] : null;
    }

    /**
     * Remembers the window's bounds and mode for the next window of this kind.
     */
    void saveState() {
        final Shell shell = view.getShell();
        if (bounds == null || shell == null || shell.isDisposed()) {
            return;
        }
        if (shell.getMaximized()) {
            bounds.setMode(WindowMode.maximized);
        } else {
            bounds.setMode(WindowMode.normal);
            bounds.setBounds(shell.getBounds(), Composites.getMonitorInfo(shell));
        }
    }

    void dispose() {
        bounds = null;
    }
}
