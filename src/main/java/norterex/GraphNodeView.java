/*
 * Read-only view of a graph node: its optional branch, its links, and whether it is the head.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphNodeView {
  @Nullable
  TimeSpanSource getBranch();

  @NotNull
  Collection getLinks();

  boolean isHead();
}
