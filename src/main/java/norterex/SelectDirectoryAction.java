package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Selects, in the tree of the window's repositories, the repositories the current selection
 * belongs to.
 */
public final class SelectDirectoryAction extends ActionBase {

    @NotNull
    private final ActionContext context;
    @NotNull
    private final FilterActions filters;

    public SelectDirectoryAction(@NotNull ActionContext context, @NotNull FilterActions filters) {
        this.context = context;
        this.filters = filters;
        ((GenericNode) (Object) context).addListener(this::updateState);
        updateState();
    }

    private void updateState() {
        setEnabled(!context.getFileNodes().isEmpty());
    }

    @Override
    protected void execute() {
        final Set<Repository8> repositories = context.getFileNodes();
        if (!repositories.isEmpty()) {
            filters.getModel().selectItems(repositories);
        }
    }
}
