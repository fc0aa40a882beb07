/*
 * Gives an optional colour for each ref; none() returns a provider that yields null for every ref.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

public interface ColorProvider {

    static ColorProvider none() {
        return ref -> null;
    }

    @Nullable
    Color getColor(BranchTreeRef ref);
}
