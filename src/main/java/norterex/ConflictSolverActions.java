package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * The commands of the Conflict Solver.
 */
public final class ConflictSolverActions {

    public static final Action NEXT_CONFLICT = Action.create("conflictSolverNextConflict");
    public static final Action PREVIOUS_CONFLICT = Action.create("conflictSolverPreviousConflict");
    public static final Action SAVE_AND_RESOLVE = Action.create("conflictSolverSaveAndResolve");

    private ConflictSolverActions() {
    }

    /**
     * Registers the commands under the group, whose key bindings apply in the Conflict Solver only.
     */
    public static void register(@NotNull String group, @NotNull ActionTable table) {
        table.add(NEXT_CONFLICT, "Next Conflict").setGroup(group).setKey(PlatformKeys.PRIMARY_MODIFIER, SWT.ARROW_DOWN);
        table.add(PREVIOUS_CONFLICT, "Previous Conflict").setGroup(group).setKey(PlatformKeys.PRIMARY_MODIFIER, SWT.ARROW_UP);
        table.add(SAVE_AND_RESOLVE, "Save and Mark Resolved").setGroup(group).setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 'S');
    }
}
