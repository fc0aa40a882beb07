/*
 * Conflict solver window that re-applies its settings when the text component preferences change.
 * It subscribes when its shell is set up and unsubscribes during listener disposal.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConflictSolverPanel extends ToolPanelBase implements ChangeEventListener {

    private final ViewRefresher viewRefresher;

    public ConflictSolverPanel(@NotNull final WindowContext windowContext,
                               final String title,
                               final boolean readOnly,
                               @Nullable final ActionBase baseChangesAction,
                               @NotNull final PanelOptions options,
                               @NotNull final ViewRefresher viewRefresher,
                               @NotNull final UiContext uiContext) {
        super(title, readOnly, baseChangesAction, options, windowContext, uiContext);
        this.viewRefresher = viewRefresher;
        // initShell uses viewRefresher, which is assigned before initialize() runs.
        initialize();
    }

    @Override
    public void event(@NotNull final Set changes) {
        // The change set is not inspected; any notification re-applies all settings.
        applySettings();
    }

    @Override
    protected void initShell(@NotNull final Shell shell) {
        super.initShell(shell);
        viewRefresher.addListener("settings.preferences.textcomponents", this);
    }

    @Override
    protected void disposeListeners() {
        // Removed before the base class disposes its own listeners.
        viewRefresher.removeListener(this);
        super.disposeListeners();
    }
}
