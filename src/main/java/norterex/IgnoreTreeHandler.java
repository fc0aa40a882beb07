/*
 * Renderer for the ignore tree. Every node gets the same color handler that the dialog supplies,
 * and each node draws itself through IgnoreNode.applyTo. The TreeItem overrides cast to
 * IgnoreNode, so the tree may hold only IgnoreNode items.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IgnoreTreeHandler extends TreeRendererBase {
  final EventHandler selectionColor;
  final IgnoreEditDialog dialog;

  IgnoreTreeHandler(IgnoreEditDialog dialog, EventHandler selectionColor) {
    this.dialog = dialog;
    this.selectionColor = selectionColor;
  }

  public EventHandler getColor(@NotNull IgnoreNode n, @NotNull TreeContext t) {
    return selectionColor;
  }

  public void applyChange(@NotNull IgnoreNode n, @NotNull TreeContext t, @NotNull Renderer r) {
    n.applyTo(r);
  }

  @Override
  public void applyChange(@NotNull TreeItem item, @NotNull TreeContext t, @NotNull Renderer r) {
    applyChange((IgnoreNode)item, t, r);
  }

  @Override
  public EventHandler getColor(@NotNull TreeItem item, @NotNull TreeContext t) {
    return getColor((IgnoreNode)item, t);
  }
}
