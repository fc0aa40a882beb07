/*
 * Shows the Git-Flow actions as a popup menu at the mouse pointer. The action is offered only when
 * the selected log entry has a root node. On run it builds a fresh menu in the active shell with
 * the nine given actions in fixed order, from feature start to configure, and the menu is disposed
 * once hidden. The actions themselves decide what to do when chosen.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Git-Flow: drops down a menu with the Git-Flow actions that apply to the repository.
 */
public final class FlowContextMenu extends AbstractCommitAction {
    private final ActionBase configure;
    private final ActionBase featureFinish;
    private final ActionBase featureStart;
    private final ActionBase hotfixFinish;
    private final ActionBase hotfixStart;
    private final ActionBase integrateDevelop;
    private final ActionBase releaseFinish;
    private final ActionBase releaseStart;
    private final ActionBase supportStart;

    public FlowContextMenu(@NotNull LogWindowSelectionModel commit, @NotNull ActionBase configure, @NotNull ActionBase featureFinish, @NotNull ActionBase featureStart, @NotNull ActionBase hotfixFinish, @NotNull ActionBase hotfixStart, @NotNull ActionBase integrateDevelop, @NotNull ActionBase releaseFinish, @NotNull ActionBase releaseStart, @NotNull ActionBase supportStart) {
        super(commit);
        this.configure = configure;
        this.featureFinish = featureFinish;
        this.featureStart = featureStart;
        this.hotfixFinish = hotfixFinish;
        this.hotfixStart = hotfixStart;
        this.integrateDevelop = integrateDevelop;
        this.releaseFinish = releaseFinish;
        this.releaseStart = releaseStart;
        this.supportStart = supportStart;
        setText("Git-Flow");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
        // Without a current display or an active shell the menu has no parent, so nothing is
        // shown; a non-null shell also means display is non-null where the cursor location is read
        // below.
        final Display display = Display.getCurrent();
        final Shell shell = display != null ? display.getActiveShell() : null;
        if (shell == null) {
            return;
        }
        final ActionMenuBuilder menu = new ActionMenuBuilder(false, shell);
        menu.addItem(featureStart);
        menu.addItem(featureFinish);
        menu.addItem(integrateDevelop);
        menu.addItem(releaseStart);
        menu.addItem(releaseFinish);
        menu.addItem(hotfixStart);
        menu.addItem(hotfixFinish);
        menu.addItem(supportStart);
        menu.addItem(configure);
        final Menu popup = menu.getMenu();
        // Each run builds a new menu, so it is disposed when hidden rather than kept.
        PopupMenus.disposeOnHide(popup);
        popup.setLocation(display.getCursorLocation());
        popup.setVisible(true);
    }

    /**
     * Both isAcceptable and isMatching rely on this one test, so selection and matching never
     * disagree.
     */
    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        return commit.getRootNode(false) != null;
    }
}
