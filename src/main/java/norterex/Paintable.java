/*
 * Anything drawn in the branches tree: it paints itself and an overlay through a renderer, may
 * supply an event handler, and may have a key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Paintable {

    @Nullable
    EventHandler getHandler(@NotNull CompositeEventHandler compositeHandler);

    void paint(@NotNull RenderContext ctx, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider);

    void paintOverlay(@NotNull RenderContext ctx, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider);

    @Nullable
    String getKey();

}
