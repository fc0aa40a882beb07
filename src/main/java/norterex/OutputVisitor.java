/*
 * Visitor for the output tree that casts each target to OutputEntry and lets the entry supply its
 * own icon and drawing; the context is never used.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OutputVisitor extends Visitor {
    @Nullable
    public EventHandler getIcon(@NotNull OutputEntry entry, @NotNull VisitContext ctx) {
        return entry.getIcon();
    }

    public void render(@NotNull OutputEntry entry, @NotNull VisitContext ctx, @NotNull Renderer painter) {
        entry.render(painter);
    }

    @Override
    public void render(@NotNull VisitTarget target, @NotNull VisitContext ctx, @NotNull Renderer painter) {
        // A target that is not an OutputEntry throws ClassCastException here, and the same holds
        // in getIcon.
        render((OutputEntry) target, ctx, painter);
    }

    @Override
    @Nullable
    public EventHandler getIcon(@NotNull VisitTarget target, @NotNull VisitContext ctx) {
        return getIcon((OutputEntry) target, ctx);
    }
}
