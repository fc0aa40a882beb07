/*
 * Toggles the log window's toolbar, reading the revision action group and the toolbar wrapper from
 * the owning window on each call. owner.actions is set in setupActions and owner.toolbar in
 * createHeader, so each is null before its method has run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LogToolbarProvider extends ToolbarToggleAction {
    final HgLogView owner;

    LogToolbarProvider(final HgLogView owner) {
        this.owner = owner;
    }

    @NotNull
    @Override
    protected ActionGroup getActionGroup() {
        return owner.actions.getRevisionSet();
    }

    @NotNull
    @Override
    protected ControlWrapper getToolbar() {
        return owner.toolbar;
    }
}
