/*
 * Writes one section of a node's overlay text. RefNode.paintOverlay calls describe on each
 * collected renderer in turn.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeRenderer {
  void describe(@NotNull RefNode node, @NotNull Renderer renderer);
}
