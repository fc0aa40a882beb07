package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows or hides a window's toolbar. The toolbar is shown while the toggle is on and the action
 * group that fills it holds any action.
 */
public abstract class ToolbarToggleAction extends MenuController {
    private boolean shown = true;

    protected ToolbarToggleAction() {
        setTitle("Show Toolbar");
        setCheckable(true);
    }

    @Override
    public void update() {
        refresh();
    }

    /** The actions the toolbar shows. */
    @NotNull
    protected abstract ActionGroup getActionGroup();

    @NotNull
    protected abstract ControlWrapper getToolbar();

    /** Applies the toggle and the group's current content to the toolbar. */
    public void refresh() {
        final boolean hasActions = !getActionGroup().getEntries().isEmpty();
        getToolbar().setVisible(shown && hasActions);
        setEnabled(hasActions);
        setChecked(shown);
    }

    @Override
    protected void execute() {
        shown = !shown;
        refresh();
    }
}
