/*
 * Abstract repository model that exposes a graph node view and a view model. Its constructor
 * passes the viewer and usage stats to the superclass, then rejects null stats.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class ToolbarBase extends RepositoryModel {

  public abstract GraphNodeView getGraphNode();public abstract ViewModel getModel();

  protected ToolbarBase(TreeViewer treeViewer, @NotNull UsageStats stats) {
    super(treeViewer, stats);
    if (stats == null) throwNotNull(0);
  }

  private static void throwNotNull(int i) {
    String s = String.format("Argument %s for @NotNull parameter must not be null", 1);
    throw new IllegalArgumentException(s);
  }
}
