/*
 * Base for the rows of the output tree; each row supplies an optional icon and draws itself with a
 * Renderer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class OutputEntry extends VisitTarget {
    @Nullable
    public abstract EventHandler getIcon();

    public abstract void render(@NotNull Renderer painter);

    protected OutputEntry() {
    }
}
