package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contributes the entries of a view's popup menu for the current selection.
 */
public abstract class PopupActionProvider {
    protected final boolean forBranches;
    protected final boolean forRemotes;
    @NotNull
    protected final LogWindowSelectionModel selection;
    @NotNull
    protected final ToolConfig toolConfig;
    @NotNull
    protected final RepoView view;
    @Nullable
    protected final listener listener;

    protected PopupActionProvider(boolean forBranches, boolean forRemotes, @NotNull LogWindowSelectionModel selection, @NotNull ToolConfig toolConfig,
                                  @NotNull RepoView view, @Nullable listener listener) {
        this.forBranches = forBranches;
        this.forRemotes = forRemotes;
        this.selection = selection;
        this.toolConfig = toolConfig;
        this.view = view;
        this.listener = listener;
    }

    protected abstract void addMenuItems(@Nullable List items, @NotNull ActionSet actionSet);

    /**
     * Fills the action set for a popup menu about to show, and tells the listener.
     */
    public final void fill(@Nullable List items, @NotNull ActionSet actionSet) {
        addMenuItems(items, actionSet);
        if (listener != null) {
            listener.actionPerformed();
        }
    }
}
