/*
 * Base for the ignore tree's menu actions. It sets the label, is enabled only while the tree
 * selection is non-null, and when run hands the selected IgnoreNode's path to the subclass's
 * handlePath. The generic applyTo and isEnabled cast their argument to TreeSelection.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

abstract class PathActionBase extends ToolAction {
  protected PathActionBase(String text, TreeSelection selection) {
    super(selection);

    setText(text);
    initialize();
  }

  protected boolean canRun(@NotNull TreeSelection selection) {
    return selection.getSelected() != null;
  }

  protected void runOnSelection(@NotNull TreeSelection selection) {
    final IgnoreNode node = (IgnoreNode)selection.getSelected();
    // With no selection nothing happens, so handlePath is only ever called with a node's path.
    if (node == null) {
      return;
    }
    handlePath(node.getPath());
  }

  protected abstract void handlePath(Path path);

  @Override
  protected void applyTo(@NotNull Object selection) {
    runOnSelection((TreeSelection)selection);
  }

  @Override
  protected boolean isEnabled(@NotNull Object selection) {
    return canRun((TreeSelection)selection);
  }
}
