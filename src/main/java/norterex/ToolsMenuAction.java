package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the Tools menu of a log window with the configured external tools.
 */
public final class ToolsMenuAction {
    public static final Action ID = Action.create("tools-menu");

    @NotNull
    private final RepoTreeView tools;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final DialogParent parent;

    public ToolsMenuAction(@NotNull RepoTreeView tools, @NotNull UiContext uiContext, @NotNull DialogParent parent) {
        this.tools = tools;
        this.uiContext = uiContext;
        this.parent = parent;
    }

    @NotNull
    public RepoTreeView getTools() {
        return tools;
    }
}
