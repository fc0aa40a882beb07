package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws the entries of a tree of {@link VisitTarget}s: their text and their icon.
 */
public abstract class Visitor {

    public abstract void render(@NotNull VisitTarget target, @NotNull VisitContext ctx, @NotNull Renderer painter);

    /** The icon shown before the entry, or null for none. */
    @Nullable
    public abstract EventHandler getIcon(@NotNull VisitTarget target, @NotNull VisitContext ctx);
}
