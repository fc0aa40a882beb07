/*
 * Supplies the fixed display name of the conflict solver.
 */
package norterex;

public final class ConflictSolverTexts {
    public static String getConflictSolverName() {
        return "Conflict Solver";
    }
}
