/*
 * Toolbar toggle action that reads its action group from the owner's menu set and its toolbar from
 * the owner's dialog on each call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ContextDelegate extends ToolbarToggleAction {

    final LogView3 owner;

    ContextDelegate( LogView3 owner ) {
        this.owner = owner;
    }

    @NotNull
    @Override
    protected ActionGroup getActionGroup() {
        return owner.actions.getMenuSet();
    }

    @NotNull
    @Override
    protected ControlWrapper getToolbar() {
        return owner.dialog;
    }
}
