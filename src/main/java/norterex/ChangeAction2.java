package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a double-click on a file of the file list does: a conflicted file opens the conflict
 * solver, other changes are compared.
 */
final class ChangeAction2 extends ActionBase {
    @NotNull
    private final Labels view;
    @NotNull
    private final ConflictHandler conflict;
    @NotNull
    private final ActionRegistrar registrar;

    ChangeAction2(@NotNull Labels view, @NotNull ConflictHandler conflict, @NotNull ActionRegistrar registrar) {
        this.view = view;
        this.conflict = conflict;
        this.registrar = registrar;
    }

    @Override
    protected boolean isEnabled() {
        return view.table != null && !view.table.getItems().isEmpty();
    }

    @Override
    protected void execute() {
        conflict.dispatch();
    }
}
