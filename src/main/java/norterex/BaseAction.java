package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on the context of a repository window: enabled while {@link #accepts} allows the
 * context, visible while {@link #isVisible} does, and running on the context.
 */
public abstract class BaseAction extends ActionBase {
    @Nullable
    private final ActionContext context;
    @Nullable
    private final ActionServices services;
    @Nullable
    private String selectionTitle;

    /** An action without a context of its own, which only contributes to what it is shown in. */
    protected BaseAction() {
        this.context = null;
        this.services = null;
    }

    protected BaseAction(@NotNull ActionContext context, @NotNull ActionServices services) {
        this.context = context;
        this.services = services;
        // The state follows the changes of the context's selection.
        ((GenericNode) (Object) context).addListener(this::refresh);
    }

    /** True if the action is enabled for the context. */
    protected boolean accepts(@NotNull GenericNode node) {
        return true;
    }

    protected boolean isVisible(@NotNull Object node) {
        return true;
    }

    protected void runAction(@NotNull Object node) {
    }

    /** Told of an action to contribute, e.g. to the menu this action fills. */
    protected void onAction(@NotNull Action action) {
    }

    /** Updates the enabled and visible state from the context. */
    protected void refresh() {
        if (context != null) {
            setEnabled(accepts((GenericNode) (Object) context));
            setVisible(isVisible(context));
        }
    }

    public final void refreshState() {
        refresh();
    }

    @Nullable
    public ActionServices getServices() {
        return services;
    }

    /** The title used when the action is shown for a selection. */
    @Nullable
    public String getSelectionTitle() {
        return selectionTitle;
    }

    public void setSelectionTitle(@Nullable String selectionTitle) {
        this.selectionTitle = selectionTitle;
    }

    @Override
    protected void execute() {
        if (context != null && accepts((GenericNode) (Object) context)) {
            runAction(context);
        }
    }
}
