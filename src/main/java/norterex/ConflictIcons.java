/*
 * Hands out the conflict solver's image, looked up by key through MenuIcons; never instantiated.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

/**
 * The icons of conflict resolution.
 */
public final class ConflictIcons {

    private ConflictIcons() {
    }

    public static Image getConflictSolverIcon() {
        return MenuIcons.icon("conflict-solver");
    }
}
