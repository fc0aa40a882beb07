/*
 * Supplies a color for a branch-tree ref only when the ref is a GitBranchNode and the graph's
 * unwrapped color scheme is a LaneColorizer; in every other case it returns null.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

class RefColorProvider implements ColorProvider {
  final GraphController graph;
  final LogGraphComponent owner;

  RefColorProvider(LogGraphComponent owner, GraphController graph) {
    this.owner = owner;
    this.graph = graph;
  }

  @Override
  @org.jetbrains.annotations.Nullable
  public Color getColor(BranchTreeRef ref) {
    if (!(ref instanceof GitBranchNode)) {
      return null;
    }

    RefChangeListener theme = ForwardingColorScheme.unwrap(graph.getColorScheme());
    if (!(theme instanceof LaneColorizer)) {
      return null;
    }

    GitRef name = ((GitBranchNode) ref).getRef();
    return ((LaneColorizer) theme).getRefColor(name);
  }
}
