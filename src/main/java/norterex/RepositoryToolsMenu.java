package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The context menu of a project window's repository table: the user's external tools, in a submenu
 * or directly; the window adds the repository actions for the selection.
 */
public final class RepositoryToolsMenu implements ContextMenuBuilder {
    @NotNull
    private final ActionMap actions;
    @NotNull
    private final ToolConfig tools;
    private final boolean toolsInSubmenu;
    @NotNull
    private final ProjectView view;

    /**
     * @param icons  the icons of the repositories
     * @param parent the window the menu belongs to
     */
    public RepositoryToolsMenu(@NotNull ActionMap actions, @NotNull ToolConfig tools, boolean toolsInSubmenu, @NotNull ProjectView view,
                           @NotNull BranchPanelSelection selection, @NotNull ConfigReader icons, @NotNull DialogParent parent) {
        this.actions = actions;
        this.tools = tools;
        this.toolsInSubmenu = toolsInSubmenu;
        this.view = view;
    }

    /**
     * The menu of a Mercurial project window, whose selection is that of its repository tree.
     */
    public RepositoryToolsMenu(@NotNull ActionMap actions, @NotNull ToolConfig tools, boolean toolsInSubmenu, @NotNull ProjectView view,
                           @NotNull ViewActions selection, @NotNull ConfigReader icons, @NotNull DialogParent parent) {
        this.actions = actions;
        this.tools = tools;
        this.toolsInSubmenu = toolsInSubmenu;
        this.view = view;
    }

    @Override
    public void fillMenu(@NotNull ActionMenuBuilder menu) {
        // The repository actions are added by the window (see RepositoryPanel).
        final List<FileOpenSpec> toolList = tools.getTools();
        if (toolList.isEmpty()) {
            return;
        }
        final ActionMenuBuilder toolMenu = toolsInSubmenu ? menu.addSubmenu("Tools") : menu;
        for (FileOpenSpec tool : toolList) {
            final ToolAction action = view.createToolAction(tool);
            if (action != null) {
                action.reload();
                toolMenu.addItem(action);
            }
        }
    }
}
