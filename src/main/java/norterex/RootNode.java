/*
 * Content of the tree's root node. It paints nothing, has no event handler and no key, and its
 * toString gives "<root>". The controller creates one instance and reuses it across rebuilds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RootNode implements Paintable {
   @Override
   @Nullable
   public EventHandler getHandler(@NotNull CompositeEventHandler composite) {
      return null;
   }

   @Override
   public void paint(@NotNull RenderContext ctx, @NotNull Renderer renderer, @NotNull LastChangedProvider prefs) {
   }

   @Override
   public void paintOverlay(@NotNull RenderContext ctx, @NotNull Renderer renderer, @NotNull LastChangedProvider prefs) {
   }

   @Override
   @Nullable
   public String getKey() {
      return null;
   }

   @Override
   public String toString() {
      return "<root>";
   }
}
