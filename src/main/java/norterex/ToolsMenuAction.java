package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Pops up the commands of a window that its menus offer, each under its menu path, together with
 * the configured external tools.
 */
public final class ToolsMenuAction extends ActionBase {
    public static final Action ID = Action.create("tools-menu");

    @NotNull
    private final RepoTree tools;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final DialogParent parent;

    public ToolsMenuAction(@NotNull RepoTree tools, @NotNull UiContext uiContext, @NotNull DialogParent parent) {
        super(MenuNames.getToolsLabel());
        this.tools = tools;
        this.uiContext = uiContext;
        this.parent = parent;
    }

    @NotNull
    public RepoTree getTools() {
        return tools;
    }

    /**
     * Pops up the tools at the mouse pointer, each under the label the tool list gives it.
     */
    @Override
    protected void execute() {
        final Shell shell = parent.getShell();
        if (shell == null || shell.isDisposed()) {
            return;
        }
        final Menu menu = new Menu(shell, SWT.POP_UP);
        for (Object item : tools.getItems()) {
            final ActionBase tool = (ActionBase) item;
            final MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
            menuItem.setText(tools.getLabel(tool));
            menuItem.setEnabled(tool.isEnabled());
            menuItem.addListener(SWT.Selection, event -> tool.invoke());
        }
        PopupMenus.disposeOnHide(menu);
        menu.setLocation(shell.getDisplay().getCursorLocation());
        menu.setVisible(true);
    }
}
