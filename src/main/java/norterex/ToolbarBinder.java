package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a repository tab's toolbar: the node its actions apply to and the context they
 * come from.
 */
public final class ToolbarBinder {

    @Nullable
    private ActionContext context;
    @Nullable
    private ModelNode node;

    public ToolbarBinder(@NotNull FileTable fileTable, @NotNull FilteredFileModel fileFilter, @NotNull Object workspace, @NotNull Object settings,
                         @NotNull FocusGroupTracker tracker, @NotNull ChangesTab changesTab) {
    }

    /**
     * The node the toolbar's actions currently apply to; null without a single selection.
     */
    @Nullable
    public ModelNode getState() {
        return node;
    }

    public void setNode(@Nullable ModelNode node) {
        this.node = node;
    }

    /**
     * The context whose actions the toolbar shows.
     */
    public void bind(@NotNull ActionContext context) {
        this.context = context;
    }

    @Nullable
    public ActionContext getContext() {
        return context;
    }
}
