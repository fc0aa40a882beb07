/*
 * Builds a pop-up menu at the mouse pointer from the repository tree view's items, labelled with
 * the view's menu paths, and each item invokes its action when chosen. The menu exists only while
 * shown and is disposed after it hides.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the actions of the repository tree (its own and the created tools) in a pop-up menu at
 * the mouse pointer; choosing one runs it.
 */
final class RepoTreeViewAction extends ActionBase {

    static final Action key = Action.create("repositoryTreeActions");

    private final RepoTreeView view;
    private final UiContext log;
    private final DialogParent parent;

    RepoTreeViewAction(@NotNull RepoTreeView view, @NotNull UiContext log, @NotNull DialogParent parent) {
        super("Repository Tools");
        this.view = view;
        this.log = log;
        this.parent = parent;
    }

    @Override
    protected void execute() {
        final Shell shell = parent.getShell();
        // Without a live shell there is nothing to parent the menu to, so the action does nothing.
        if (shell == null || shell.isDisposed()) {
            return;
        }
        final Menu menu = new Menu(shell, SWT.POP_UP);
        for (Object item : view.getItems()) {
            final ActionBase action = (ActionBase) item;
            final MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
            menuItem.setText(view.getLabel(action));
            // An item stays listed even when its action is not visible; it is only greyed out.
            menuItem.setEnabled(action.isVisible());
            menuItem.addListener(SWT.Selection, event -> action.invoke());
        }
        // Disposal is posted with asyncExec instead of running inside the Hide listener, so the
        // menu outlives the current event dispatch; the isDisposed check covers a menu already
        // gone, e.g. with its shell.
        menu.addListener(SWT.Hide, event -> shell.getDisplay().asyncExec(() -> {
            if (!menu.isDisposed()) {
                menu.dispose();
            }
        }));
        menu.setLocation(shell.getDisplay().getCursorLocation());
        menu.setVisible(true);
    }
}
